/*
 * Reports whether an asynchronous request succeeded or failed, without carrying any data.
 */
package jump.conversion.network.callback;

public interface Callback2<T> {

    void onSuccess();

    void onFailure();
}
