/*
 * Contract each strategy fulfils: filter a fetched experiment list, and map one experiment to the
 * one returned.
 */
package jump.conversion.session.strategy;

import jump.conversion.experiment.Experiment;
import jump.conversion.experiment.ExperimentsResponse;

public interface StrategyContract
{
    Experiment resolveVariant(Experiment experiment);

    ExperimentsResponse resolveExperiments(ExperimentsResponse experimentList);
}
