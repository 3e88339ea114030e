/*
 * Base for reporting bridges: the constructor builds the reporter once from the factory, and
 * subclasses reach it through getTracker.
 */
package tv.floatleft.flicore.builders

import android.util.Log
import tv.floatleft.flicore.event.BaseEvent
import tv.floatleft.flicore.reporting.ReporterBase

open class AnalyticsBridge<T : ReporterBase>(
    properties: List<String>,
    publisher: String,
    factory: (properties: List<String>, publisher: String) -> T
) {
  private val bridgeName = "AnalyticsBridge"
  private var enabled: Boolean = true
  private var properties: List<String> = properties
  @JvmField var tracker: T = factory(properties, publisher)
  var dryRun: Boolean = false

  /**
   * Dry run returns null, so subclass sends written as tracker?.let are skipped and only a warning
   * is logged.
   */
  protected fun getTracker(): T? {
    if (dryRun) {
      Log.w(getName(), "WARNING: Bridge ${getName()} in dry run mode.")
      return null
    }

    return tracker
  }

  open fun getName(): String {
    return bridgeName
  }

  /**
   * Analytics calls track on every bridge it holds, so a subclass that does not override this
   * throws.
   */
  open fun track(event: BaseEvent) {
    throw Error("Event tracking for this bridge not implemented.")
  }
}
