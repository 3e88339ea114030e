/*
 * A queued retry that reloads experiments through ConversionManager's network client and passes
 * the outcome on to an optional callback.
 */
package jump.conversion.network.models.requests;

import java.util.HashMap;

import jump.conversion.network.callback.Callback2;
import jump.conversion.network.models2.ApiRequest;
import jump.conversion.session.ConversionManager;

/**
 * A request to download all experiments again
 *
 */
public final class ExperimentsRequest extends ApiRequest {

    public ExperimentsRequest() {
        // Uses the tag GETEXPERIMENTS with no parameters; single stays true, so ExperimentFetcher
        // keeps at most one of these queued.
        super("GETEXPERIMENTS", new HashMap<String, String>());
    }

    @Override
    public void execute(final Callback2 callback) {
        // Because this callback is never null, a failed reload is reported through it rather than
        // queuing another ExperimentsRequest.
        ConversionManager.getInstance().networkClient.loadExperiments(new Callback2() {

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
