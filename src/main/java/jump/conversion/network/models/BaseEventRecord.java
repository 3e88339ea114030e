/*
 * Gson base model with the exposed deviceTime field, which subclasses inherit and serialize.
 */
package jump.conversion.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseEventRecord
{
	@Expose
	@SerializedName(value = "deviceTime")
	protected String deviceTime;
}
