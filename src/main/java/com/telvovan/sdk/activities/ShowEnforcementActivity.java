/*
 * Shows a challenge screen. onCreate inflates the layout, rejects a non-null serialized "callback"
 * extra, then builds a challenge through ArkoseManager and shows it. buildChallenge chains
 * listener registrations. The completed, failure, error and resize listeners only log the response
 * under the "ArkoseChallenge" tag. Hide, suppress and shown events also go to dedicated listener
 * objects.
 */
package com.telvovan.sdk.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.telvovan.sdk.ArkoseChallenge;
import com.telvovan.sdk.ArkoseChallengeResponse;
import com.telvovan.sdk.ArkoseManager;
import com.telvovan.sdk.R;

import java.util.Objects;

public class ShowEnforcementActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_enforcement);

        // A callback passed in the intent is not of a supported type
        if (getIntent() != null) {
            if (getIntent().hasExtra("callback")) {
                if (getIntent().getSerializableExtra("callback") != null) {
                    // Throwing here ends onCreate before any challenge is built or shown; a
                    // missing or null callback extra passes through.
                    throw new ClassCastException();
                }
            }
        }

        var challenge = this.buildChallenge();

        // buildChallenge returns null when creation or any registration threw, so nothing is shown
        // then.
        if(challenge != null) {
            challenge.showEnforcementChallenge();
        }
    }

    public final ArkoseChallenge buildChallenge(){

        // Starts null so that the catch path returns null.
        ArkoseChallenge challenge = null;
        try{
            challenge = ArkoseManager.createEnforcementChallenge(this)

                    .addOnCompletedListener((response -> {
                        Log.i("ArkoseChallenge","Arkose Enforcement Challenge Completed -> ShowEnforcementActivity : " + response.getResponse().toString() + ")");
                    }))
                    .addOnFailureListener((response -> {
                        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Fail -> ShowEnforcementActivity : " + response.getResponse().toString() + ")");
                    }))
                    .addOnErrorListener((response -> {
                        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Error -> ShowEnforcementActivity : " + response.getResponse().toString() + ")");
                    }))
                    .addOnResizeListener((response -> {
                        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Resize -> ShowEnforcementActivity : " + response.getResponse().toString() + ")");
                    }))

                    .addOnViewFramePosition((ArkoseChallengeResponse position) -> {
                    })

                    .addOnReadyListener(() -> {
                    })
                    .addOnShowListener(() -> {
                    })
                    .addOnHideListener(() -> {
                    })

                    .addOnHideListener(new HideListener())
                    .addOnResetListener(() -> {
                    })
                    .addOnSuppressListener(() -> {
                    })
                    .addOnSuppressListener(new SuppressListener(this))
                    .addOnShownListener(() -> {
                    })
                    .addOnShownListener(new ShownListener(this));


        }catch (Exception ex){
            // This only logs. requireNonNull throws NullPointerException out of the catch block
            // when the exception has no message.
            Log.e("ArkoseChallenge", Objects.requireNonNull(ex.getMessage()));
        }

        return challenge;
    }
}
