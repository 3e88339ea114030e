package jump.conversion.network.models2;

import java.io.Serializable;
import java.util.HashMap;

import jump.conversion.network.callback.Callback2;

/**
 * Serializable so that queued requests can be persisted and executed later.
 */
public abstract class ApiRequest implements Serializable, Comparable {

    /**
     * Tag to identify request before network call
     */
    protected String tag = "";

    /**
     * List of request parameters
     */
    protected HashMap<String, String> parameters;

    /**
     * Whether only one request with this tag may be queued
     */
    public boolean single;

    /**
     * Status of this request
     */
    public int status = 0;

    /**
     * Priority of this request
     */
    int priority;

    /**
     * Standard constructor to create a new API request for later offline synchronisation
     *
     * @param parameters The parameters to save with this api request
     */
    public ApiRequest(String tag, HashMap<String, String> parameters) {
        this.tag = tag;
        this.parameters = parameters;
        // Only one queued request per tag by default
        single = true;
        // Every request starts with priority 1 unless a subclass changes it.
        priority = 1;
    }

    public final String getTag() {
        return tag;
    }

    @Override
    public int compareTo(Object another) {
        // Sorts ascending by priority, e.g. 1 against 3 gives -2, so the lower value comes first.
        // Comparing with a non-ApiRequest throws ClassCastException.
        return priority -  ((ApiRequest) another).priority;
    }

    /**
     * Execute this operation
     *
     * @param callback Callback after this operation, may be null
     */
    public void execute(Callback2 callback) { }

}
