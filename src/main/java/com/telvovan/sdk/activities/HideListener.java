/*
 * Only the no-argument onHide is overridden; the form with the response, which
 * ChallengeListenerAdapter also calls, keeps the interface's own body.
 */
package com.telvovan.sdk.activities;

import android.util.Log;

import com.telvovan.sdk.ArkoseChallenge;

/**
 * Logs that the challenge of ShowEnforcementActivity was hidden.
 */
public class HideListener implements ArkoseChallenge.OnHideListener {
    @Override
    public void onHide() {
        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Hide -> ShowEnforcementActivity");
    }
}
