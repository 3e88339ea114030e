package com.brarevio.v3.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.brarevio.v3.AdGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A fullscreen {@link Activity} for displaying an {@link AdGroup} to the user.
 *
 * <p><b>Note:</b> The {@link AdGroup} is taken from {@link #pendingAdGroups}; if none is
 * pending, the activity finishes right away.
 */
public class SpotXActivity extends Activity implements ActivityAdController.ActivityHost {
    public static final String TAG = SpotXActivity.class.getSimpleName();

    /**
     * Hand-off queue shared by all instances. A group is pushed before the activity starts, and
     * each onCreate takes at most one. The capacity of 1 is only an initial size.
     */
    public static final Deque<AdGroup> pendingAdGroups = new ArrayDeque<AdGroup>(1);

    /**
     * The current view being displayed in the host activity
     */
    private AdRendererView adGroup;

    /**
     * The controller that handles creating views for the Activity and passing commands to the
     * AdRendererView instances.
     */
    private ActivityAdController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // take the pending ad group and tie it to this activity with a controller
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final AdGroup adGroup = pendingAdGroups.poll();
        // An empty queue gives null, and the activity finishes with no controller.
        if (adGroup == null) {
            finish();
        } else {
            controller = new ActivityAdController(adGroup, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // controller is null only when onCreate called finish. In that case the activity goes to
        // onDestroy without calling onResume.
        final BaseAdController theController = controller;
        // On the first resume nothing is shown yet, so the group starts. Later resumes restart the
        // current renderer.
        if (theController.current == null || theController.current.renderer == null) {
            theController.showNext();
        } else {
            theController.current.renderer.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adGroup holds the current renderer view and is null after clearView.
        if (adGroup != null) {
            adGroup.invalidate();
        }
    }

    @Override
    public final void showView(AdRendererView adView) {
        adGroup = adView;
        setContentView(adGroup);
    }

    @Override
    public final void clearView() {
        adGroup = null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // Cause this activity to ignore the back button
    }
}
