package jump.conversion.network.models;

import jump.c.a.a.a_2;
import jump.c.a.a.c;
import jump.c.a.b.g;

/**
 * Pairs a channel name with its data object.
 */
public final class ChannelData
{
	@a_2
	@c(a = "channel")
	public String channel;

	@a_2
	@c(a = "data")
	public g data;
}
