package jump.insights.models.contextinformation;

/**
 * Context of a push notification unregistration; JKEvent requires this class for its events.
 */
public class JKContextPushNotificationUnregister
{
}
