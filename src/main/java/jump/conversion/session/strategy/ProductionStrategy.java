/*
 * Production strategy: passes the fetched experiment list through unchanged, while resolveVariant
 * ignores its argument and returns a new default Experiment.
 */
package jump.conversion.session.strategy;

import jump.conversion.experiment.Experiment;
import jump.conversion.experiment.ExperimentsResponse;

public final class ProductionStrategy extends ExperimentStrategy
{
    @Override
    public final ExperimentsResponse resolveExperiments(ExperimentsResponse experimentList)
    {
        return experimentList;
    }

    @Override
    public final Experiment resolveVariant(Experiment experiment)
    {
        return new Experiment();
    }
}
