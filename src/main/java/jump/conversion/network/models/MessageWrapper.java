package jump.conversion.network.models;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * The message can hold any BaseEventRecord subtype, such as ExperimentVariant.
 */
public final class MessageWrapper
{
	@a_2
	@c(a = "message")
	public BaseEventRecord message;
}
