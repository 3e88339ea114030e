/*
 * Gson model that nests one BaseEventRecord, or a subclass such as ExperimentVariant, under
 * message.
 */
package jump.conversion.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MessageWrapper
{
	@Expose
	@SerializedName(value = "message")
	public BaseEventRecord message;
}
