/*
 * Lists the user's channels in a dedicated row layout and adds an unsubscribe action to each row.
 * The action is reported to a separate delegate as a Video built from the channel's fields.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.floatleft.flicore.R.id as Id
import tv.floatleft.flicore.R.layout as Layout
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.PlaybackState
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.movie.view.SocialMenuDelegate
import tv.floatleft.flicore.vast.inflateView

class UserChannelAdapter(content: List<Content>) : ItemAdapter(content, Layout.user_channel_item) {
    var movieListener: SocialMenuDelegate? = null
    /**
     * Returns UnsubscribeHolder so that every row gets the unsubscribe binding in addition to the
     * base title, details and thumbnail binding.
     */
    override fun createViewHolder(parent: ViewGroup): ItemHolder {
        val view = parent.inflateView(layoutRes, false)
        return UnsubscribeHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return createViewHolder(parent)
    }

    inner class UnsubscribeHolder(private val rootView: View) : ItemHolder(rootView) {
        override fun bind(item: Content, position: Int) {
            super.bind(item, position)
            (rootView.findViewById<TextView>(Id.unsubscribe_action)).setOnClickListener {
                // The cast assumes every item in this adapter is a Channel; any other type throws
                // ClassCastException when the action is tapped.
                val channel = item as Channel
                // Only the channel's index and owner are passed on, as the Video's index and the
                // source of its playback state.
                val v = Video(index = channel.index, playbackState = PlaybackState(source = channel.owner))
                movieListener?.onItemSelected(v)
            }
        }
    }
}
