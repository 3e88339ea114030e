package jump.insights.models.contextinformation;

/**
 * The selected item of a menu event; JKEvent requires this class for its events.
 */
public class JKContextMenuItem
{
}
