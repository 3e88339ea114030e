/*
 * View helpers: one inflates a layout with this group as its parent, and the other sets a text
 * view's typeface to the app's default font resource.
 */
@file:JvmName("ViewExtensions")

package tv.floatleft.flicore.vast

import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import tv.floatleft.flicore.AppResources

fun ViewGroup.inflateView(layoutRes: Int, attachToRoot: Boolean): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun TextView.applyDefaultFont() {
    this.typeface = ResourcesCompat.getFont(this.context, AppResources.font.default_font)
}
