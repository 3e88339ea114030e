package jump.conversion.network.models;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Experiment assignment record; deviceTime comes from BaseEventRecord.
 */
public final class ExperimentVariant extends BaseEventRecord
{
	@a_2
	@c(a = "variant")
	protected String variant;

	@a_2
	@c(a = "experiment")
	protected String experiment;

	public ExperimentVariant(String variant, String experiment, String deviceTime)
	{
		this.variant = variant;
		this.experiment = experiment;
		// Sets the inherited field, so every variant carries its device time.
		this.deviceTime = deviceTime;
	}
}
