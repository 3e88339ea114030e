/*
 * Contract for an analytics integration tied to playback: start takes the video, player and
 * listener, and the other methods follow lifecycle callbacks.
 */
package tv.floatleft.flicore.analytics

import android.content.Context
import com.google.android.exoplayer2.ag
import com.google.android.exoplayer2.l.d
import tv.floatleft.flicore.data.domain.Video

interface AnalyticsSession {
  fun getName(): String
  fun initialize(context: Context)
  fun start(context: Context, video: Video, player: ag, listener: d)
  fun onPause()
  fun onResume()
  fun onStop()
  fun onStart()
  fun onDestroy()
}
