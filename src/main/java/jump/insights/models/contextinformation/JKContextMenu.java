package jump.insights.models.contextinformation;

/**
 * The menu of a menu event; JKEvent requires this class for its events.
 */
public class JKContextMenu
{
}
