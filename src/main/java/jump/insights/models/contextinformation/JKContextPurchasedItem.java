package jump.insights.models.contextinformation;

/**
 * The item of a purchase event; JKEvent requires this class for its events.
 */
public class JKContextPurchasedItem
{
}
