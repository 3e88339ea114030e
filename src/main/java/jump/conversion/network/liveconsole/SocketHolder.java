/*
 * Lazily created process-wide holder for a single LiveConsoleSocket; socket stays null until it is
 * assigned.
 */
package jump.conversion.network.liveconsole;

public final class SocketHolder {

    private static SocketHolder instance;

    public LiveConsoleSocket socket;

    public static SocketHolder getInstance() {
        if (instance == null) {
            instance = new SocketHolder();
        }

        return instance;
    }

}
