package jump.insights.models.contextinformation;

/**
 * The plan of an upgrade event; JKEvent requires this class for its events.
 */
public class JKContextPlan
{
}
