/*
 * Runnable that ConversionManager.scheduleCleanup posts to the main looper; when it runs, it sets
 * the manager's pendingExperiment to null if one is set.
 */
package jump.conversion.session;

// Clears the manager's pending experiment
final class CleanupTask implements Runnable
{
    final ConversionManager manager;
    final boolean flag;

    CleanupTask(ConversionManager conversionManager)
    {
        this.manager = conversionManager;
        this.flag = false;
    }

    @Override
    public final void run()
    {
        if (manager.pendingExperiment != null)
        {
            manager.pendingExperiment = null;
        }
    }
}
