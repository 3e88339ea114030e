package jump.rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jump.c.d.b_2;
import jump.c.d.d;
import jump.c.d.l;
import jump.events.queue.EventStore;
import jump.insights.models.api.EventTrackingResponse;
import jump.logging.Logger;

/**
 * Upload callback for one batch. events must be in the same order as the records that were sent.
 */
public final class RestManager$1 implements d<EventTrackingResponse>
{
	final RestManager restManager;
	final List events;

	public RestManager$1(RestManager restManager, List events)
	{
		this.restManager = restManager;
		this.events = events;
	}

	@Override
	public final void a(b_2<EventTrackingResponse> call, l<EventTrackingResponse> response)
	{
		Logger.log(Logger.LogTag.INSIGHTS, "API Response *" + response.a.c, Logger.LogLevel.DEBUG);

		if (response.a.a())
		{
			EventTrackingResponse body = response.b;

			// No failed records, so the whole batch is removed from the store.
			if (body.failedRecordCount.intValue() == 0)
			{
				EventStore.getInstance(restManager.context);
				EventStore.delete(events);
				return;
			}
			else
			{
				List succededList = new ArrayList<>();

				// Results are matched to events by position: entry i belongs to events.get(i).
				// Events whose entry has an errorCode stay in the store.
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
				// Nothing is deleted on this branch, so the whole batch stays stored.
				int code = response.a.c;
				String message = (response.c).d();
				Logger.log(Logger.LogTag.API, "API err: " + call.c().b + " " + call.c().a + " " + code + " (" + message + ")", Logger.LogLevel.PUBLIC);
				return;

			}
			catch (IOException ex)
			{
				Logger.log(Logger.LogTag.INSIGHTS, "Error while sending events tracking" + response.a.c, Logger.LogLevel.DEBUG);

			}

		}

	}

	@Override
	public final void a(b_2<EventTrackingResponse> call, Throwable t)
	{
		// Transport failure leaves every event in the store.
		Logger.log(Logger.LogTag.API, "AWS API Response * Error while sending events tracking", Logger.LogLevel.DEBUG);
	}
}
