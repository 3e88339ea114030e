package jump.insights.models.contextinformation;

/**
 * Context of the user events; JKEvent requires this class for its events.
 */
public class JKContextUserInfo
{
}
