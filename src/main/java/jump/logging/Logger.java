/*
 * Gated logging helper: log does nothing while the static enabled flag is false, which is its
 * initial value, and it formats only PUBLIC messages.
 */
package jump.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger
{
	private static boolean enabled = false;

	public static void log(LogTag tag, String msg, LogLevel level)
	{
		if (enabled)
		{
			switch (level)
			{
				case PUBLIC:
					// The message is the tag text, then the HH:mm:ss time from the shared
					// formatter, then a colon and msg, e.g. [API]14:05:09: msg.
					String message = tag.toString() + timeFormat.format(new Date()) + ": " + msg;

					break;
				default:
					break;
			}
		}
	}

	private static SimpleDateFormat timeFormat;

	public enum LogTag
	{
		GENERAL(""),
		LIVECONSOLE("[CONVERSION][LIVECONSOLE]"),
		CONVERSION("[CONVERSION][CONVERSION]"),
		API("[API]"),
		METADATA("[CONVERSION][METADATASYNC]"),
		VARIABLE("[CONVERSION][VARIABLE]"),
		GOAL("[CONVERSION][GOAL]"),
		INSIGHTS("[INSIGHTS]"),
		Undefined("[NOTDEFINED]");

		private String tag;

		LogTag(String tag)
		{
			this.tag = tag;
		}

		@Override
		public final String toString()
		{
			return this.tag;
		}
	}

	public enum LogLevel
	{
		PUBLIC,
		DEBUG,
		INFO,
		WARN,
		ERROR;

	}

	static
	{
		timeFormat = new SimpleDateFormat("HH:mm:ss");
	}
}
