/*
 * Default strategy of ConversionManager until initialize replaces it; every list resolves to an
 * empty response and every experiment to a new default Experiment.
 */
package jump.conversion.session.strategy;

import jump.conversion.experiment.Experiment;
import jump.conversion.experiment.ExperimentsResponse;

public final class NoneStrategy implements StrategyContract
{
    @Override
    public final ExperimentsResponse resolveExperiments(ExperimentsResponse experimentList)
    {
        return new ExperimentsResponse();
    }

    @Override
    public final Experiment resolveVariant(Experiment experiment)
    {
        return new Experiment();
    }
}
