package com.brarevio.v3.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brarevio.model.Creative2;
import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;

import java.util.Set;

/**
 * The base of every ad renderer: a full-screen {@link FrameLayout} that holds the ad's content
 * view with a close button over it. {@link BaseAdController} drives it through load, play, pause
 * and stop. Web renderers name play, stop and removeViews resume, skip and destroy.
 */
public abstract class AdRendererView extends FrameLayout {
    private final Session2 session;

    private final ImageButton closeButton;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private View contentView;

    public AdRendererView(Context context, Session2 session, AdGroup adGroup) {
        super(context);
        this.session = session;
        setBackgroundColor(0xFF000000);

        // Hidden until the ad's controller allows closing; a tap ends the ad.
        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /**
     * Places the ad's content under the close button. A tap on it opens the creative's
     * click-through page in {@link InAppBrowserActivity}, pausing the ad meanwhile.
     */
    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final Creative2 creative = Session2.getCreative(session);
        final Set<String> urls = creative != null ? creative.clickThroughUrls : null;
        if (urls != null && !urls.isEmpty()) {
            final String url = urls.iterator().next();
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                    getContext().startActivity(new Intent(getContext(), InAppBrowserActivity.class)
                            .putExtra("in_app_browser_url", url));
                }
            });
        }
    }

    /**
     * Shows or hides the close button. Controllers call this from their countdown timer thread,
     * so the change is made on the main thread.
     */
    public void showCloseButton(final boolean visible) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(visible ? VISIBLE : GONE);
            }
        });
    }

    /**
     * True once the renderer has been placed on screen by its host.
     */
    public boolean isReady() {
        return getParent() != null;
    }

    public abstract void load();

    public abstract void pause();

    public void play() {
        resume();
    }

    public void stop() {
        skip();
    }

    public void removeViews() {
        destroy();
    }

    public void resume() {
    }

    public void skip() {
    }

    public void destroy() {
        removeAllViews();
    }
}
