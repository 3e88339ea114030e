package jump.insights.models.contextinformation;

/**
 * A content subcategory; JKEvent requires this class for its events.
 */
public class JKContextSubcategory
{
}
