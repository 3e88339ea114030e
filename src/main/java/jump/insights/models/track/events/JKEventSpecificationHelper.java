/*
 * Supplies a static getLastCode that returns 0 on every call.
 */
package jump.insights.models.track.events;

public abstract class JKEventSpecificationHelper {

    public static Integer getLastCode() { return 0; };
}
