package jump.conversion.session.strategy;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jump.c.a.b.a.l;
import jump.c.a.f;
import jump.c.a.g;
import jump.c.a.u;
import jump.conversion.experiment.Experiment;
import jump.conversion.experiment.ExperimentsResponse;
import jump.conversion.network.models.ChannelData;
import jump.conversion.network.models.CommandRecord;
import jump.conversion.network.models.EventEnvelope;
import jump.conversion.network.models.ExperimentVariant;
import jump.conversion.network.models.MessageWrapper;
import jump.conversion.network.liveconsole.LiveConsoleSocket;
import jump.conversion.network.liveconsole.SocketHolder;
import jump.logging.Logger;

import org.json.JSONException;

/**
 * Reports each resolved variant to the shared live console socket. Fetched experiment lists are
 * never exposed.
 */
public final class LiveConsoleStrategy extends ExperimentStrategy
{

    @Override
    public final ExperimentsResponse resolveExperiments(ExperimentsResponse experimentList)
    {
        // Whatever was fetched is discarded; callers always get an empty response.
        ExperimentsResponse responseList = new ExperimentsResponse();
        return responseList;
    }

    @Override
    public final Experiment resolveVariant(Experiment experiment) {
        SocketHolder holder = SocketHolder.getInstance();
        // experiment.variant must be non-null, since it is read here before any socket check and
        // again in the log.
        ExperimentVariant experimentVariant = LiveConsoleSocket.createEvent(experiment.variant.variant, experiment.name);
        LiveConsoleSocket.EventType eventType = LiveConsoleSocket.EventType.EXPERIMENT_RECEIVED;
        // Without a socket nothing is sent, but the variant is still logged and returned.
        if (holder.socket != null) {
            try {
                // Keeps the JSONException handler below reachable
                if (false) {
                    throw (JSONException) null;
                }
                LiveConsoleSocket socket = holder.socket;

                // Build the serializer with its registered factories and date adapters
                g builder = new g();
                builder.m = false;
                // Factory order is fixed here: builder.e reversed, then builder.f, then any date
                // adapters last.
                List<u> factories = new ArrayList<>();
                factories.addAll(builder.e);
                Collections.reverse(factories);
                factories.addAll(builder.f);
                String datePattern = builder.h;
                int dateStyle = builder.i;
                int timeStyle = builder.j;
                jump.c.a.a_2 dateAdapter;
                // A non-blank pattern takes priority over the styles. With a blank pattern,
                // adapters are added only when neither style equals 2. One adapter instance serves
                // Date, Timestamp and java.sql.Date.
                if (datePattern != null && !"".equals(datePattern.trim())) {
                    dateAdapter = new jump.c.a.a_2(datePattern);
                    factories.add(l.a(jump.c.a.c.a_2.a(Date.class), dateAdapter));
                    factories.add(l.a(jump.c.a.c.a_2.a(Timestamp.class), dateAdapter));
                    factories.add(l.a(jump.c.a.c.a_2.a(java.sql.Date.class), dateAdapter));
                } else if (dateStyle != 2 && timeStyle != 2) {
                    dateAdapter = new jump.c.a.a_2(dateStyle, timeStyle);
                    factories.add(l.a(jump.c.a.c.a_2.a(Date.class), dateAdapter));
                    factories.add(l.a(jump.c.a.c.a_2.a(Timestamp.class), dateAdapter));
                    factories.add(l.a(jump.c.a.c.a_2.a(java.sql.Date.class), dateAdapter));
                }
                f gson = new f(builder.a, builder.c, builder.d_3, builder.g, builder.k, builder.o, builder.m,
                        builder.n, builder.p, builder.l, builder.b, factories);

                CommandRecord command = new CommandRecord();
                command.command = "message";
                ChannelData channelData = new ChannelData();
                channelData.channel = "Conversion::LiveConsoleChannel";
                channelData.data = new jump.c.a.b.g<>();
                // identifier and data are each serialized on their own before the whole command is
                // serialized, so they are nested as text inside the payload.
                command.identifier = gson.a(channelData);
                EventEnvelope eventEnvelopeEnvelope = new EventEnvelope();
                eventEnvelopeEnvelope.action = eventType.action;
                MessageWrapper messageWrapper = new MessageWrapper();
                messageWrapper.message = experimentVariant;
                eventEnvelopeEnvelope.payload = messageWrapper;
                command.data = gson.a(eventEnvelopeEnvelope);
                String payload = gson.a(command);
                socket.send(payload);
            } catch (JSONException exception) {
                Logger.log(Logger.LogTag.Undefined, "Could not send message to server", Logger.LogLevel.DEBUG);
            }
        }
        // Logged at PUBLIC level whether or not a socket existed or the send succeeded.
        Logger.log(Logger.LogTag.LIVECONSOLE,
                "Variant " + experiment.variant.variant + " for experiment " + experiment.name + " received.",
                Logger.LogLevel.PUBLIC);
        // Hands back the same instance it was given, unchanged.
        return experiment;
    }
}
