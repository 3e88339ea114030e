/*
 * Retrofit callback that passes a successful metadata response to ConversionDatabase and uses the
 * fetcher only for its Android context; an unsuccessful response is logged with its status code
 * and error body.
 */
package jump.conversion.network;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import jump.conversion.payload.MetadataResponse;
import jump.conversion.database.ConversionDatabase;
import jump.logging.Logger;

public final class MetadataCallback implements Callback<MetadataResponse> {
    final ExperimentFetcher fetcher;

    public MetadataCallback(ExperimentFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onResponse(Call<MetadataResponse> call, Response<MetadataResponse> response) {
        Logger.log(Logger.LogTag.METADATA, "API Response *" + response.code(), Logger.LogLevel.DEBUG);

        if (response.isSuccessful()) {
            ConversionDatabase.getInstance(fetcher.context).applyMetadata(response.body());
        } else {
            try {
                // Reading the error body can throw IOException, which is swallowed, leaving that
                // response unlogged.
                Logger.log(Logger.LogTag.API, response.code() + ": " + response.errorBody().string(), Logger.LogLevel.ERROR);
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onFailure(Call<MetadataResponse> call, Throwable t) {
    }
}
