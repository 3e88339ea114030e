/*
 * Gson model that wraps an action name with a MessageWrapper payload, which carries the event
 * record.
 */
package jump.conversion.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class EventEnvelope
{
	@Expose
	@SerializedName(value = "action")
	public String action;

	@Expose
	@SerializedName(value = "payload")
	public MessageWrapper payload;
}
