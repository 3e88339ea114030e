/*
 * Outgoing analytics event holding metadata, category and event codes, and context information,
 * plus a local row id that is not serialized. The two-argument setContextInformation wraps the raw
 * context into the JKContextInformation slot that matches the category.
 */
package jump.insights.models.api;

import com.google.gson.annotations.Expose;
import jump.insights.models.track.categories.JKCategory;
import jump.insights.models.track.events.JKEventSpecification;

public class InsightsEvent {
    @Expose
    private InsightsMetadata metadata;
    @Expose
    private Integer category;
    @Expose
    private Integer event;
    @Expose
    private Object contextInformation;
    /**
     * Transient, so Gson skips it; the sync task sets it to the database row id.
     */
    private transient long localId;

    public InsightsEvent() {
    }

    public InsightsMetadata getMetadata() {
        return metadata;
    }

    public void setMetadataFromString(String metadataString) {
        // Uses the shared JKEvent Gson instance and replaces any existing metadata.
        metadata = JKEvent.gson.fromJson(metadataString, InsightsMetadata.class);
    }

    public void setMetadata(InsightsMetadata metadata) {
        this.metadata = metadata;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public Integer getEvent() {
        return event;
    }

    public void setEvent(Integer event) {
        this.event = event;
    }

    public Object getContextInformation() {
        return contextInformation;
    }

    public void setContextInformation(Object contextInformation, Integer categoryCode) {
        // Player, menu, click and push-notification contexts go into the playerInfo, menuInfo,
        // contentInfo and pushNotificationInfo slots respectively, so click maps to contentInfo.
        // Any other category keeps the raw object.
        JKCategory category = JKCategory.fromCode(categoryCode);
        switch (category) {
            case PLAYER:
                this.contextInformation = new JKContextInformation(contextInformation, null, null, null);
                break;
            case MENU:
                this.contextInformation = new JKContextInformation(null, null, contextInformation, null);
                break;
            case CLICK:
                this.contextInformation = new JKContextInformation(null, contextInformation, null,null );
                break;
            case PUSH_NOTIFICATION:
                this.contextInformation = new JKContextInformation(null, null, null, contextInformation);
                break;
            default:
                this.contextInformation = contextInformation;
        }
    }

    public void setContextInformation(Object contextInformation) {
        this.contextInformation = contextInformation;
    }

    public static InsightsEvent newInstance(String appKey, InsightsEvent event) {
        InsightsEvent insightsEvent;
        insightsEvent = new InsightsEvent();
        // The fresh metadata takes the given app key, reuses the source's device and user info,
        // and gets a new timestamp from the InsightsMetadata constructor. The event code is
        // converted back to its specification to derive the event type.
        insightsEvent.setMetadata(new InsightsMetadata(appKey, event.metadata.deviceInfo, event.metadata.userInfo, JKEventSpecification.Utils.fromCode(event.getEvent())));
        insightsEvent.setCategory(event.getCategory());
        insightsEvent.setEvent(event.getEvent());
        // The one-argument setter copies the context as it is, without category wrapping. The
        // local id is not copied and stays 0.
        insightsEvent.setContextInformation(event.contextInformation);
        return insightsEvent;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getLocalId() {
        return localId;
    }
}
