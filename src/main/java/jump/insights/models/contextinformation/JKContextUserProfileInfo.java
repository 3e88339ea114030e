package jump.insights.models.contextinformation;

/**
 * Context of the chose-user-profile event; JKEvent requires this class for its events.
 */
public class JKContextUserProfileInfo
{
}
