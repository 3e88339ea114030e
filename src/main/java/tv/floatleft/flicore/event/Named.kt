/*
 * Gives each event the label it is reported under.
 */
package tv.floatleft.flicore.event

interface Named {

    val eventName: String
}
