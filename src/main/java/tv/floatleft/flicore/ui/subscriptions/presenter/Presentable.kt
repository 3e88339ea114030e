/*
 * Marker interface with no members, used as SubscriptionsView's presenter type.
 */
package tv.floatleft.flicore.ui.subscriptions.presenter

interface Presentable {

}
