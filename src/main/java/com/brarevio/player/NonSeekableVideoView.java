package com.brarevio.player;

import android.content.Context;
import android.widget.VideoView;

/**
 * A wrapper for {@link VideoView} that prevents the user from seeking with controls.
 */
public final class NonSeekableVideoView extends VideoView {
    public NonSeekableVideoView(Context context) {
        super(context);
    }

    /**
     * Reporting false in both directions makes the media controls disable seeking either way.
     */
    @Override
    public final boolean canSeekForward() {
        return false;
    }

    @Override
    public final boolean canSeekBackward() {
        return false;
    }
}
