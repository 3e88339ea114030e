/*
 * An empty marker type that serves as FavoritesView's presenter type.
 */
package tv.floatleft.flicore.ui.favorites.presenter

interface FavoritesPresenterContract
