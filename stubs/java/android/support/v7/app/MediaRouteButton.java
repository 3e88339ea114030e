package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the media-route (cast) button of mediarouter-v7 (not served): a plain view. */
public class MediaRouteButton extends View {
  public MediaRouteButton(Context context) {
    super(context);
  }

  public MediaRouteButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
