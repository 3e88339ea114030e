/*
 * Extracts a trackingData attribute value from a markup string, splits it into key=value pairs,
 * and uses them to set registered-user info on the JumpKit tracker and to build a content context.
 * parseSmillInfo drives these steps and returns early on null input or when no trackingData value
 * is found.
 */
package jump.insights.integrations;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jump.JumpKit;
import jump.insights.models.contextinformation.JKContextContent;
import jump.insights.models.contextinformation.JKUserInfo;
import jump.insights.models.contextinformation.JKUserType;

public class Comcasts {

    /**
     * The lookbehind consumes nothing, so a match covers only the characters after trackingData"
     * value=" up to the next quote.
     */
    static Pattern trackingDataRegexPattern = Pattern.compile("(?<=\"trackingData\" value=\")([^\"]+)"); //That represents (?<=\"trackingData\" value=\") this will make search to be after the indicator (\")([^\"]+) this will get the string that we want until the next \"

    public static void parseSmillInfo(String xmlSSML) {
        if (xmlSSML == null) {
            return;
        }

        String trackingDataSegment = searchTrackingData(xmlSSML);
        if (trackingDataSegment == null) {

            return;
        }
        HashMap<String, String> trackingData = parseTrackingData(trackingDataSegment);
        JKUserInfo userInfo = generateUserInfo(trackingData);
        if (userInfo != null) {
            JumpKit.Tracker.setUserInfo(userInfo);
        }
        generateContentInfo(trackingData);


    }

    public static String searchTrackingData(String ssmlString) {
        Matcher matcher = trackingDataRegexPattern.matcher(ssmlString);
        if (matcher.find() && matcher.groupCount() == 1) {
            // Because the lookbehind is zero-width, group 0 equals the captured value: for
            // trackingData" value="uids=42|rc=7" it returns uids=42|rc=7.
            return matcher.group(0);
        }
        return null;
    }

    public static void parseTrackingData() {
    }

    public static JKUserInfo generateUserInfo(HashMap<String, String> trackingData) {
        // Without a uids entry no user info is built and null is returned; rc may be null. An
        // exception from the constructor is printed and also yields null.
        String uid = trackingData.get("uids");

        String rc = trackingData.get("rc");
        JKUserInfo userInfo = null;
        if(uid != null) {
            try {
                userInfo = new JKUserInfo(JKUserType.REGISTERED, uid, rc, null, null, null);
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        return userInfo;
    }

    public static JKContextContent generateContentInfo(HashMap<String, String> trackingData) {

        String pageId = trackingData.get("pgid");
        String mediaPid = trackingData.get("mediaPid");
        // pgid wins; mediaPid is used only when pgid is absent, and with neither the method
        // returns null.
        if(pageId == null) {
            if(mediaPid != null) {
                pageId = mediaPid;
            }
        }
        if(pageId == null) {
            return null;
        }
        return new JKContextContent(pageId, "", "",null, null, null, null, null, null, null);
    }

    public static HashMap<String, String> parseTrackingData(String trackingDataSegment) {
        HashMap<String, String> trackingDataMap = new HashMap<>();
        // The character class makes the pipe a literal separator rather than regex alternation.
        String[] components = trackingDataSegment.split("[|]");
        Integer indexOfKey = 0;
        Integer indexOfValue = 1;
        for (String component : components) {
            String[] parts = component.split("=");
            // A segment is kept only when splitting on = gives exactly two parts:
            // uids=42|rc=7|x=a=b|y= yields only uids and rc, because split drops the trailing
            // empty string of y=. A repeated key keeps its last value.
            if (parts.length == 2) {
                trackingDataMap.put(parts[indexOfKey], parts[indexOfValue]);

            }
        }
        return trackingDataMap;
    }
}
