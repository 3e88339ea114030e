package jump.conversion.network.models;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Top-level message that pairs an action name with its wrapped payload record.
 */
public final class EventEnvelope
{
	@a_2
	@c(a = "action")
	public String action;

	@a_2
	@c(a = "payload")
	public MessageWrapper payload;
}
