/*
 * Gson model that pairs a channel name with an insertion-ordered map of arbitrary values, under
 * the JSON keys channel and data.
 */
package jump.conversion.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

public final class ChannelData
{
	@Expose
	@SerializedName(value = "channel")
	public String channel;

	@Expose
	@SerializedName(value = "data")
	public LinkedTreeMap<String, Object> data;
}
