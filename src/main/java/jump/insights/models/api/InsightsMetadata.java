/*
 * Per-event metadata sent with each insights event: app key, creation time, device and user info,
 * SDK info and an event-type code.
 */
package jump.insights.models.api;

import com.google.gson.annotations.SerializedName;
import jump.insights.models.contextinformation.JKDeviceInfo;
import jump.insights.models.contextinformation.JKUserInfo;
import jump.insights.models.track.events.JKEventSpecification;
import jump.insights.models.track.events.JKEventType;
import jump.insights.utilities.Utilities;

public class InsightsMetadata {
    /**
     * Serialized under the JSON key JUMP-APP-KEY rather than the field name.
     */
    @SerializedName(value = "JUMP-APP-KEY")
    public String jumpAppKey;
    public long dateTime;
    public JKDeviceInfo deviceInfo;
    public JKInfo jdk;
    public JKUserInfo userInfo;
    public Integer eventType;

    public InsightsMetadata(String appKey, JKDeviceInfo deviceInfo,JKUserInfo userInfo, JKEventSpecification event) {
        // Reorders the arguments into the full constructor and supplies a default JKInfo.
        this(appKey,event, userInfo, deviceInfo, new JKInfo());
    }

    public InsightsMetadata(String appKey, JKEventSpecification event, JKUserInfo userInfo, JKDeviceInfo deviceInfo, JKInfo jdk) {
        // The timestamp is taken at construction, not when the event is sent.
        this.dateTime = Utilities.getCurrentTime();
        this.jumpAppKey = appKey;
        this.eventType = JKEventType.fromEvent(event).getCode();
        this.userInfo = userInfo;
        this.deviceInfo = deviceInfo;
        this.jdk = jdk;
    }
}
