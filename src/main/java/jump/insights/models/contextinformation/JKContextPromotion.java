package jump.insights.models.contextinformation;

/**
 * The promotion of a promotion page event; JKEvent requires this class for its events.
 */
public class JKContextPromotion
{
}
