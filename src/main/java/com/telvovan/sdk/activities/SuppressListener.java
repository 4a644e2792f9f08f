/*
 * Only the no-argument onSuppress is overridden: it logs, then asks the system to finish the
 * activity it was given. The form with the response, called next by ChallengeListenerAdapter,
 * keeps the interface's body.
 */
package com.telvovan.sdk.activities;

import android.app.Activity;
import android.util.Log;

import com.telvovan.sdk.ArkoseChallenge;

/**
 * A suppressed challenge leaves nothing for the activity to host, so it finishes the activity.
 */
public class SuppressListener implements ArkoseChallenge.OnSuppressListener {
    private final Activity activity;

    public SuppressListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuppress() {
        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Suppress -> ShowEnforcementActivity");
        activity.finish();
    }
}
