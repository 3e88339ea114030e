package jump.rest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jump.c.d.a.a.w;
import jump.c.d.b_2;
import jump.c.d.m;
import jump.conversion.network.interceptors.LoggingInterceptor;
import jump.conversion.network.util.CacheStorage;
import jump.insights.network.InsightsAPI;

/**
 * Builds the single InsightsAPI client. T only types the entries of pendingCalls.
 */
public final class RestManager<T>
{
	public final Context context;
	public final InsightsAPI insightsApi;

	/**
	 * apiKey and conversionId start empty, not null, so the null checks in
	 * JumpInsightsPrivate.track pass until someone assigns null.
	 */
	public String apiKey = "";
	public String conversionId = "";
	public List<b_2<T>> pendingCalls = null;

	public RestManager(Context context)
	{
		this.context = context;
		this.pendingCalls = new ArrayList<>();

		m retrofit = new m.a_2()
							  .a("https://insights-api.example/v1/production/")
							  .a(new w.a_2()
									  .a(new LoggingInterceptor())
									  .a(TimeUnit.SECONDS)
									  .c(TimeUnit.SECONDS)
									  .b(TimeUnit.SECONDS)
									  .a(CacheStorage.createHttpCache(context))
									  .a())
							  .a(jump.c.e.a_2.a())
							  .a();

		// insightsApi is the only client this manager exposes.
		insightsApi = retrofit.a(InsightsAPI.class);
	}
}
