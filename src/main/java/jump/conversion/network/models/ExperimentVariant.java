/*
 * Event record naming an experiment and its assigned variant, plus the inherited deviceTime. The
 * constructor sets all three, and Gson serializes them.
 */
package jump.conversion.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ExperimentVariant extends BaseEventRecord
{
	@Expose
	@SerializedName(value = "variant")
	protected String variant;

	@Expose
	@SerializedName(value = "experiment")
	protected String experiment;

	public ExperimentVariant(String variant, String experiment, String deviceTime)
	{
		this.variant = variant;
		this.experiment = experiment;
		this.deviceTime = deviceTime;
	}
}
