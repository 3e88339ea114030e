/*
 * Event model plus the static rules that tie each event specification to the one
 * context-information class it must carry. The static map drives both validation in isValid and
 * JSON parsing in parseContextInformation, which the sync task uses to rebuild stored contexts.
 * newInstance is the checked factory: it sets the event, which also derives the category, attaches
 * the context, and returns null when the pair does not match the map. The same Gson instance also
 * parses metadata in InsightsEvent.
 */
package jump.insights.models.api;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import jump.conversion.payload.MetadataRequest;
import jump.insights.models.contextinformation.JKContextCategory;
import jump.insights.models.contextinformation.JKContextChannel;
import jump.insights.models.contextinformation.JKContextContent;
import jump.insights.models.contextinformation.JKContextDateTime;
import jump.insights.models.contextinformation.JKContextGenre;
import jump.insights.models.contextinformation.JKContextMenu;
import jump.insights.models.contextinformation.JKContextMenuItem;
import jump.insights.models.contextinformation.JKContextPlan;
import jump.insights.models.contextinformation.JKContextPromotion;
import jump.insights.models.contextinformation.JKContextPurchasedItem;
import jump.insights.models.contextinformation.JKContextPushNotificationRegister;
import jump.insights.models.contextinformation.JKContextPushNotificationUnregister;
import jump.insights.models.contextinformation.JKContextSubcategory;
import jump.insights.models.contextinformation.JKContextUserInfo;
import jump.insights.models.contextinformation.JKContextUserProfileInfo;
import jump.insights.models.contextinformation.JKJWPlayerContextError;
import jump.insights.models.contextinformation.JKPlayerContextBitRate;
import jump.insights.models.contextinformation.JKPlayerContextTimeInterval;
import jump.insights.models.contextinformation.JKPlayerContextTimeshift;
import jump.insights.models.contextinformation.JKPlayerEventContext;
import jump.insights.models.track.categories.JKCategory;
import jump.insights.models.track.events.JKApplicationEventType;
import jump.insights.models.track.events.JKClickEventType;
import jump.insights.models.track.events.JKEpgEventType;
import jump.insights.models.track.events.JKEventSpecification;
import jump.insights.models.track.events.JKLinearTVEventType;
import jump.insights.models.track.events.JKMenuEventType;
import jump.insights.models.track.events.JKNavigationEventType;
import jump.insights.models.track.events.JKPlayerEventType;
import jump.insights.models.track.events.JKPurchaseEventType;
import jump.insights.models.track.events.JKPushNotificationEventType;
import jump.insights.models.track.events.JKRecordingsEventType;
import jump.insights.models.track.events.JKUserEventType;
import jump.logging.Logger;

public class JKEvent {

    /**
     * A default-configured Gson shared by this class and InsightsEvent; a Gson instance can be
     * used from several threads.
     */
    public final static Gson gson = new Gson();
    /**
     * Raw map from event specification to the exact class its context must have; events missing
     * from it must carry no context. It is filled once in the static block and only read
     * afterwards.
     */
    private static Map<JKEventSpecification, Class> contextInformationMapper = new HashMap();

    static {
        //User events
        contextInformationMapper.put(JKUserEventType.REGISTRATION, JKContextUserInfo.class);
        contextInformationMapper.put(JKUserEventType.LOGIN, JKContextUserInfo.class);
        contextInformationMapper.put(JKUserEventType.LOGOUT, JKContextUserInfo.class);
	    contextInformationMapper.put(JKUserEventType.CANCELLATION, JKContextUserInfo.class);
	    // Choosing a user profile is the one user event whose context is profile info rather than
	    // user info.
	    contextInformationMapper.put(JKUserEventType.CHOSE_USER_PROFILE, JKContextUserProfileInfo.class);

        //Application event
        contextInformationMapper.put(JKApplicationEventType.STARTED, JKContextDateTime.class);
        contextInformationMapper.put(JKApplicationEventType.BACKGROUND, JKContextDateTime.class);
        contextInformationMapper.put(JKApplicationEventType.FOREGROUND, JKContextDateTime.class);
        contextInformationMapper.put(JKApplicationEventType.TERMINATED, JKContextDateTime.class);

        //Menu events
        contextInformationMapper.put(JKMenuEventType.OPEN, JKContextMenu.class);
        contextInformationMapper.put(JKMenuEventType.CLOSE, JKContextMenu.class);
        // Item selection needs the menu-item context, unlike open and close, which take the menu
        // context.
        contextInformationMapper.put(JKMenuEventType.ITEM_SELECTION, JKContextMenuItem.class);

        //Navigation events
        contextInformationMapper.put(JKNavigationEventType.CATEGORY, JKContextCategory.class);
        contextInformationMapper.put(JKNavigationEventType.SUBCATEGORY, JKContextSubcategory.class);
        contextInformationMapper.put(JKNavigationEventType.GENRE, JKContextGenre.class);
        contextInformationMapper.put(JKNavigationEventType.CONTENT_DETAILS, JKContextContent.class);
        contextInformationMapper.put(JKNavigationEventType.PROMOTION_PAGE, JKContextPromotion.class);

        //EPG event
	    contextInformationMapper.put(JKEpgEventType.CONTENT_CHANGED, JKContextContent.class);
        contextInformationMapper.put(JKEpgEventType.CONTENT_SELECTED, JKContextContent.class);

        //Recordings event
	    contextInformationMapper.put(JKRecordingsEventType.CONTENT_SELECTED, JKContextContent.class);
        contextInformationMapper.put(JKRecordingsEventType.FULL_CONTENT_SELECTED, JKContextContent.class);

        //Live TV event
	    contextInformationMapper.put(JKLinearTVEventType.CHANNEL_CHANGED, JKContextChannel.class);

        //Click events
	    contextInformationMapper.put(JKClickEventType.PLAY_BUTTON, JKContextContent.class);
        contextInformationMapper.put(JKClickEventType.PROMOTION_BANNER, JKContextContent.class);
        contextInformationMapper.put(JKClickEventType.PROMOTION, JKContextContent.class);

        //Purchase events
	    contextInformationMapper.put(JKPurchaseEventType.ITEM, JKContextPurchasedItem.class);
	    contextInformationMapper.put(JKPurchaseEventType.UPGRADE_PLAN, JKContextPlan.class);

        //Player events
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_BITRATE_STARTED, JKPlayerContextBitRate.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_BITRATE_CHANGED, JKPlayerContextBitRate.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_BUFFERING_INTERVAL, JKPlayerContextTimeInterval.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_RE_BUFFERING_INTERVAL, JKPlayerContextTimeInterval.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_JW_ERROR, JKJWPlayerContextError.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_STARTED, JKPlayerEventContext.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_INTERVAL, JKPlayerContextTimeInterval.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_PAUSED, JKPlayerEventContext.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_ENDED, JKPlayerEventContext.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_ERROR, JKPlayerEventContext.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYER_EXIT, JKPlayerEventContext.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYBACK_SEEK, JKPlayerEventContext.class);
	    contextInformationMapper.put(JKPlayerEventType.PLAYER_CUSTOM_EVENT, JKPlayerEventContext.class);
        contextInformationMapper.put(JKPlayerEventType.PLAYBACK_TIMESHIFT, JKPlayerContextTimeshift.class);

	    // Push Notification
         contextInformationMapper.put(JKPushNotificationEventType.REGISTER, JKContextPushNotificationRegister.class);
         contextInformationMapper.put(JKPushNotificationEventType.UNREGISTER, JKContextPushNotificationUnregister.class);
    }

    public long id;
    /**
     * A MetadataRequest, which is a different type from the InsightsMetadata used by
     * InsightsEvent.
     */
    public MetadataRequest metadata;
    public int category;
    public int event;
    /**
     * Must be null for events absent from the map; otherwise it must be an instance of exactly the
     * mapped class for isValid to pass.
     */
    public Object contextInformation;

    public long getId() {
        return id;
    }
    public void setId(long id){
        this.id = id;
    }
    public MetadataRequest getMetadata() {
        return metadata;
    }

    public void setMetadata(MetadataRequest metadata) {
        this.metadata = metadata;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
        // Setting the event always recomputes the category from it, so category follows event
        // unless setCategory is called afterwards.
        this.category = JKCategory.fromEvent(JKEventSpecification.Utils.fromCode(event)).getCode();
    }

    public void setEvent(JKEventSpecification event) {
        this.setEvent(event.getCode());
    }

    public Object getContextInformation() {
        return contextInformation;
    }

    public void setContextInformation(Object contextInformation) {
        this.contextInformation = contextInformation;
    }

    public boolean isValid(){
        // An unmapped event is valid only with a null context. A mapped event needs a context
        // whose runtime class equals the mapped class exactly, so a subclass instance fails. For
        // example, LOGIN with a JKContextUserInfo is valid, LOGIN with null is not, and an
        // unmapped event with null is valid.
        JKEventSpecification jkEventSpecification = JKEventSpecification.Utils.fromCode(this.event);
        Class contextInformationForEventClass = contextInformationMapper.get(jkEventSpecification);
        if(contextInformationForEventClass == null) {
            return this.contextInformation == null;
        }else if(this.contextInformation == null) {
            return false;
        }else {
            return this.contextInformation.getClass().equals(contextInformationForEventClass);
        }
    }

    public static Object parseContextInformation(Integer eventCode, String contextInformation) {
        // Deserializes into the class mapped for the event code, so the stored JSON must match
        // that class's fields.
        return gson.fromJson(contextInformation, contextInformationMapper.get(JKEventSpecification.Utils.fromCode(eventCode)));
    }
    public static boolean validate(JKEvent jkEvent) {
        return true;
    }

    /**
     * Shorthand for an event with no context; it returns null for any event that the map requires
     * a context for.
     */
    public static JKEvent newInstance(JKEventSpecification eventSpecification) {
        return newInstance(eventSpecification, null);
    }
    public static JKEvent newInstance(JKEventSpecification eventSpecification, Object _contextInformation) {
        JKEvent event = new JKEvent();
        event.setEvent(eventSpecification);
        event.setContextInformation(_contextInformation);
        if(event.isValid()) {
            return event;
        }else{
            // Invalid events are logged at PUBLIC level and the caller gets null, so callers must
            // check the result.
            Logger.log(Logger.LogTag.INSIGHTS, "Event is not valid: " + eventSpecification.getCode() + ", " + _contextInformation  , Logger.LogLevel.PUBLIC);
        }
        return null;
    }

}
