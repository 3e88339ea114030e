/*
 * Reports whether the app has any started activity. ActivityLifecycleTracker counts activity
 * starts and stops and writes Foreground or Background to a VisibilityListener. VisibilityTracker
 * gives listeners a visibility property that calls onForeground or onBackground only when the
 * value changes. It starts as Background, so the first activity start fires onForeground once.
 */
package tv.floatleft.flicore.info

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlin.properties.Delegates
import tv.floatleft.flicore.util.property.observable

enum class ApplicationVisibility {
    Foreground, Background;

    interface VisibilityListener {
        var visibility: ApplicationVisibility

        fun onForeground()

        fun onBackground()
    }

    abstract class VisibilityTracker : VisibilityListener {
        /**
         * Final, so subclasses react only through onForeground and onBackground and cannot bypass
         * the change check.
         */
        final override var visibility: ApplicationVisibility by Delegates.observable(
                Background, 0L) { _, old, new ->
            when {
                // Setting the same value again fires no callback, so repeated starts report
                // foreground only once.
                old == new -> return@observable
                new === Foreground -> onForeground()
                new === Background -> onBackground()
            }
        }
    }

    /**
     * The tracker must be registered as the application's lifecycle callbacks so that every start
     * and stop reaches it.
     */
    class ActivityLifecycleTracker(private val application: VisibilityListener) :
            Application.ActivityLifecycleCallbacks {
        private val tag = "AppVisibilityLcCallback"
        /**
         * Number of started but not yet stopped activities. For example, A starts (1), B starts
         * (2), A stops (1) and the app stays Foreground; B stops (0) and it becomes Background.
         */
        private var activityCount = 0

        override fun onActivityPaused(activity: Activity?) {
            "${activity?.localClassName} paused"
        }

        override fun onActivityResumed(activity: Activity?) {
            "${activity?.localClassName} resumed"
        }

        override fun onActivityStarted(activity: Activity?) {
            "${activity?.localClassName} started"
            // Every start reports Foreground; the tracker drops it when already Foreground. Started
            // activities are counted, since the next one starts before the last one stops.
            activityCount++
            application.visibility = Foreground
        }

        override fun onActivityDestroyed(activity: Activity?) {
            "${activity?.localClassName} destroyed"
        }

        override fun onActivitySaveInstanceState(activity: Activity?, savedInstanceState: Bundle?) {
            "${activity?.localClassName} saved instance state"
        }

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            "${activity?.localClassName} created"
        }

        override fun onActivityStopped(activity: Activity?) {
            "${activity?.localClassName} stopped"
            activityCount--
            if (activityCount <= 0) {
                application.visibility = Background
            }
        }
    }
}
