package tv.floatleft.flicore.ui.video

import android.content.Context
import android.util.AttributeSet

import com.google.android.exoplayer2.ui.DefaultTimeBar

class CustomAdMarkerTimeBar(context: Context?, attrs: AttributeSet?) : DefaultTimeBar(context, attrs) {
    // Markers passed in by the player are ignored; they are only set through setAdMarkersDirect
    override fun setAdGroupTimesMs(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?, adGroupCount: Int) {
    }

    /**
     * Bypasses the no-op override above so the markers reach DefaultTimeBar; this is the only way
     * markers get drawn.
     */
    fun setAdMarkersDirect(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?, adGroupCount: Int) {
        super.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, adGroupCount)
    }

}
