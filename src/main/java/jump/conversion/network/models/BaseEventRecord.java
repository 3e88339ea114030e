package jump.conversion.network.models;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Common base record, so every subtype carries the device-side timestamp as text.
 */
public class BaseEventRecord
{
	@a_2
	@c(a = "deviceTime")
	protected String deviceTime;
}
