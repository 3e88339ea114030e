/*
 * Asks the shared network client to load experiments, using the context of the given
 * SyncCoordinator, and clears that coordinator's scheduled flag after a load.
 */
package jump.conversion.sync;

import jump.conversion.info.ConversionHelper;
import jump.conversion.session.ConversionManager;

public final class LoadExperimentsRunnable implements Runnable {

    final SyncCoordinator coordinator;

    public LoadExperimentsRunnable(SyncCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public final void run() {
        SyncCoordinator sync = this.coordinator;
        // Loads only when no installation id is stored yet or debug mode is on; otherwise it does
        // nothing, and isSyncScheduled keeps its value.
        if (!ConversionHelper.hasUuid(sync.context) || ConversionManager.getInstance().debugEnabled) {
            ConversionManager.getInstance().networkClient.loadExperiments(null);
            sync.isSyncScheduled = false;
        }
    }
}
