package jump.insights.models.contextinformation;

/**
 * A content genre; JKEvent requires this class for its events.
 */
public class JKContextGenre
{
}
