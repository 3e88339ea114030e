package com.brarevio.v3.view;

import com.brarevio.v3.AdGroup;

/**
 * A {@link BaseAdController} that finishes its hosting activity when the ad group is finished.
 */
public final class ActivityAdController extends BaseAdController {
    ActivityAdController(AdGroup adGroup, ActivityHost host) {
        super(adGroup, host);
    }

    @Override
    public final void onGroupFinished() {
        // Ends the hosting activity once no ad is left.
        super.onGroupFinished();
        ((ActivityHost) host).finish();
    }

    interface ActivityHost extends AdHost {
        void finish();
    }
}
