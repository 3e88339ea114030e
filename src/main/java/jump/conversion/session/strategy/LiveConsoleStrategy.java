/*
 * Strategy for live console mode. resolveExperiments throws away the list it is given and returns
 * an empty response. resolveVariant sends each received variant to the shared live console socket
 * as a nested JSON message, then logs it and returns the experiment unchanged. When no socket
 * exists, nothing is sent, but the public log entry is still written.
 */
package jump.conversion.session.strategy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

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

public final class LiveConsoleStrategy extends ExperimentStrategy
{

    @Override
    public final ExperimentsResponse resolveExperiments(ExperimentsResponse experimentList)
    {
        return new ExperimentsResponse();
    }

    @Override
    public final Experiment resolveVariant(Experiment experiment) {
        SocketHolder holder = SocketHolder.getInstance();
        // The event is built before the socket check, so experiment.variant must be non-null even
        // when no socket exists; the log line below reads it too.
        ExperimentVariant experimentVariant = LiveConsoleSocket.createEvent(experiment.variant.name, experiment.name);
        LiveConsoleSocket.EventType eventType = LiveConsoleSocket.EventType.EXPERIMENT_RECEIVED;
        if (holder.socket != null) {
            try {
                // Keeps the JSONException handler below reachable
                if (false) {
                    throw (JSONException) null;
                }
                LiveConsoleSocket socket = holder.socket;

                // The serializer writes '<', '>', '=' and '&' as they are (no HTML escaping)
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();

                // The outer command record carries two strings that themselves hold JSON:
                // identifier is the serialized channel object, and data is the serialized envelope
                // with the action and the wrapped variant. The outer serialization therefore
                // escapes both as string values.
                CommandRecord command = new CommandRecord();
                command.command = "message";
                ChannelData channelData = new ChannelData();
                channelData.channel = "Conversion::LiveConsoleChannel";
                // An empty map, which Gson writes as {}.
                channelData.data = new LinkedTreeMap<>();
                command.identifier = gson.toJson(channelData);
                EventEnvelope eventEnvelopeEnvelope = new EventEnvelope();
                eventEnvelopeEnvelope.action = eventType.action;
                MessageWrapper messageWrapper = new MessageWrapper();
                messageWrapper.message = experimentVariant;
                eventEnvelopeEnvelope.payload = messageWrapper;
                command.data = gson.toJson(eventEnvelopeEnvelope);
                String payload = gson.toJson(command);
                socket.send(payload);
            } catch (JSONException exception) {
                Logger.log(Logger.LogTag.Undefined, "Could not send message to server", Logger.LogLevel.DEBUG);
            }
        }
        Logger.log(Logger.LogTag.LIVECONSOLE,
                "Variant " + experiment.variant.name + " for experiment " + experiment.name + " received.",
                Logger.LogLevel.PUBLIC);
        // Returns the same object it received, so callers get the variant exactly as it arrived.
        return experiment;
    }
}
