package jump.conversion.network.models;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Command, identifier and data are all carried as plain strings.
 */
public final class CommandRecord
{
	@a_2
	@c(a = "command")
	public String command;

	@a_2
	@c(a = "identifier")
	public String identifier;

	@a_2
	@c(a = "data")
	public String data;
}
