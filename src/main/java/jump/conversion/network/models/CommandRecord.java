/*
 * Gson model for a record carrying a command, an identifier and its data as one string, each under
 * the JSON key of the same name.
 */
package jump.conversion.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CommandRecord
{
	@Expose
	@SerializedName(value = "command")
	public String command;

	@Expose
	@SerializedName(value = "identifier")
	public String identifier;

	@Expose
	@SerializedName(value = "data")
	public String data;
}
