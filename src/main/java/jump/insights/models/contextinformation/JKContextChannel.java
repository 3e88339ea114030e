package jump.insights.models.contextinformation;

/**
 * The channel of a linear TV event; JKEvent requires this class for its events.
 */
public class JKContextChannel
{
}
