package jump.insights.models.contextinformation;

import jump.insights.utilities.Utilities;

/**
 * Context of the application events: when the event happened (epoch milliseconds).
 */
public class JKContextDateTime
{
    private long dateTime = Utilities.getCurrentTime();

    public long getDateTime()
    {
        return dateTime;
    }
}
