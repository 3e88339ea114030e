/*
 * Envelope with four context slots. For player, menu, click and push-notification categories,
 * InsightsEvent.setContextInformation fills exactly one slot and leaves the other three null.
 */
package jump.insights.models.api;

import com.google.gson.annotations.Expose;

public class JKContextInformation {

    @Expose
    private Object playerInfo;
    @Expose
    private Object contentInfo;
    @Expose
    private Object menuInfo;
    @Expose
    private Object pushNotificationInfo;

    /**
     * Argument order is player, content, menu, push notification; callers pass null for the unused
     * slots.
     */
    public JKContextInformation(Object playerInfo, Object contentInfo, Object menuInfo, Object pushNotificationInfo) {
        this.playerInfo = playerInfo;
        this.contentInfo = contentInfo;
        this.menuInfo = menuInfo;
        this.pushNotificationInfo = pushNotificationInfo;
    }

    public Object getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayerInfo(Object playerInfo) {
        this.playerInfo = playerInfo;
    }

    public Object getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(Object contentInfo) {
        this.contentInfo = contentInfo;
    }

    public Object getMenuInfo() {
        return menuInfo;
    }

    public void setmenuInfo(Object menuInfo) {
        this.menuInfo = menuInfo;
    }

    public Object getPushNotificationInfo() {
        return pushNotificationInfo;
    }

    public void setPushNotificationInfo(Object pushNotificationInfo) {
        this.pushNotificationInfo = pushNotificationInfo;
    }
}
