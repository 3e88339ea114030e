package jump.insights.models.contextinformation;

/**
 * Context of a push notification registration; JKEvent requires this class for its events.
 */
public class JKContextPushNotificationRegister
{
}
