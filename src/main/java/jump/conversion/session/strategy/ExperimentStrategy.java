/*
 * Common abstract base of the production and live console strategies.
 */
package jump.conversion.session.strategy;

public abstract class ExperimentStrategy implements StrategyContract
{

}
