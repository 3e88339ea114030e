/*
 * Builds the Retrofit client for the insights API and handles the results of event uploads. The
 * constructor configures OkHttp with a logging interceptor, equal connect, write and read
 * timeouts, an HTTP cache and Gson conversion. InsightsApiCallbackHandler, created per upload with
 * the events sent, removes events from the EventStore once the server accepts them and leaves
 * rejected or unsent ones stored.
 */
package jump.rest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java.io.IOException;

import jump.JumpKit;
import jump.events.queue.EventStore;
import jump.insights.models.api.EventTrackingResponse;
import jump.logging.Logger;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import jump.conversion.network.interceptors.LoggingInterceptor;
import jump.conversion.network.util.CacheStorage;
import jump.insights.network.InsightsAPI;

public final class RestManager<T>
{
	/** Connect, write and read timeout of the insights client (the amount was lost). */
	static final long TIMEOUT_SECONDS = 30;

	public final Context context;
	public final InsightsAPI insightsApi;

	public String apiKey = "";
	public String conversionId = "";
	/**
	 * Generic over the call response type; it holds an empty list once the constructor has run.
	 */
	public List<Call<T>> pendingCalls = null;

	public RestManager(Context context)
	{
		this.context = context;
		this.pendingCalls = new ArrayList<>();

		Retrofit retrofit = new Retrofit.Builder()
							  .baseUrl(JumpKit.host("https://insights-api.example/v1/production/"))
							  .client(new OkHttpClient.Builder()
									  .addInterceptor(new LoggingInterceptor())
									  .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
									  .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
									  .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
									  .cache(CacheStorage.createHttpCache(context))
									  .build())
							  .addConverterFactory(GsonConverterFactory.create())
							  .build();

		insightsApi = retrofit.create(InsightsAPI.class);
	}

	public static final class InsightsApiCallbackHandler<R extends EventTrackingResponse> implements Callback<R>
	{
		final RestManager restManager;
		/**
		 * Events in the order they were sent; for partial deletes, their indexes must match the
		 * server's requestResponses.
		 */
		final List events;

		public InsightsApiCallbackHandler(RestManager restManager, List events)
		{
			this.restManager = restManager;
			this.events = events;
		}

		@Override
		public final void onResponse(Call<R> call, Response<R> response)
		{
			Logger.log(Logger.LogTag.INSIGHTS, "API Response *" + response.code(), Logger.LogLevel.DEBUG);

			if (response.isSuccessful())
			{
				EventTrackingResponse body = response.body();

				if (body.failedRecordCount.intValue() == 0)
				{
					// The instance is obtained with the context before the static delete runs.
					EventStore.getInstance(restManager.context);
					EventStore.delete(events);
					return;
				}
				else
				{
					// Keeps the events whose response slot has no errorCode: sending three events
					// and getting an error only at index 1 deletes events 0 and 2.
					List succededList = new ArrayList<>();

					for (int i = 0; i < body.requestResponses.size(); i += 1)
					{
						if (body.requestResponses.get(i).errorCode == null) {
							succededList.add(events.get(i));
						}
					}

					EventStore.getInstance(restManager.context);
					EventStore.delete(succededList);
					return;
				}

			}
			else
			{
				try
				{
					int code = response.code();
					// A failed status deletes nothing; the error body is read and logged with the
					// method, URL and status.
					String message = (response.errorBody()).string();
					Logger.log(Logger.LogTag.API, "API err: " + call.request().method() + " " + call.request().url() + " " + code + " (" + message + ")", Logger.LogLevel.PUBLIC);
					return;

				}
				catch (IOException ex)
				{
					// Reading the error body failed, so only the status code is logged.
					Logger.log(Logger.LogTag.INSIGHTS, "Error while sending events tracking" + response.code(), Logger.LogLevel.DEBUG);

				}

			}

		}

		@Override
		public final void onFailure(Call<R> call, Throwable t)
		{
			// Transport failure before any response: nothing is deleted, so the events remain in
			// the store.
			Logger.log(Logger.LogTag.API, "AWS API Response * Error while sending events tracking", Logger.LogLevel.DEBUG);
		}
	}
}
