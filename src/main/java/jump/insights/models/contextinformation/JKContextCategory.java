package jump.insights.models.contextinformation;

/**
 * A content category; JKEvent requires this class for its events.
 */
public class JKContextCategory
{
}
