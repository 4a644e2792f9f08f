/*
 * Walks the library through a full challenge under Robolectric. ArkoseManager is initialised with
 * a config whose base URL, key and file name together form the script address. A challenge is
 * shown in a FragmentActivity with listeners that print, and Page feeds it the page's events:
 * ready, sessionAuthorized, show, shown, resize, completed, hide. A second part starts a challenge
 * with no activity and checks that the started ShowEnforcementActivity hosts the
 * ChallengeFragment.
 */
package com.telvovan.examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.telvovan.sdk.ArkoseChallenge;
import com.telvovan.sdk.ArkoseConfig;
import com.telvovan.sdk.ArkoseManager;
import com.telvovan.sdk.activities.ShowEnforcementActivity;
import com.telvovan.sdk.private_.request.EnforcementRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library as an app uses it, with Robolectric as the Android host: initialise, show a
 * challenge with listeners that print, and play the page's part by posting events into the
 * challenge's ARKOSE bridge. Run: mvn -B test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so it can host a fragment
        // at once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArkoseManager.initialize(new ArkoseConfig.Builder()
                .apiKey("EXAMPLE-PUBLIC-KEY")
                .apiBaseUrl("http://localhost:8080")
                .apiFile("api.js")
                .build(), activity.getApplication());

        // Each listener prints the event it receives; the resize and completed listeners also
        // print the data object the page sent.
        ArkoseChallenge challenge = ArkoseManager.showEnforcementChallenge(activity)
                .addOnReadyListener(() -> System.out.println("onReady"))
                .addOnShowListener(() -> System.out.println("onShow"))
                .addOnShownListener(() -> System.out.println("onShown"))
                .addOnResizeListener(r -> System.out.println("onResize " + r.getResponse()))
                .addOnCompletedListener(r -> System.out.println("onCompleted " + r.getResponse()))
                .addOnHideListener(() -> System.out.println("onHide"));

        Page page = new Page(challenge.getEnforcementChallengeFragment());
        System.out.println("page loaded: " + shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("localhost:8080/EXAMPLE-PUBLIC-KEY/api.js"));
        // Every message differs from the one before it, because ChallengeJavascriptInterface drops
        // a message whose text equals the last one it received.
        for (String message : new String[]{
                "{\"event\":\"ready\"}",
                "{\"event\":\"sessionAuthorized\"}",
                "{\"event\":\"show\"}",
                "{\"event\":\"shown\"}",
                "{\"event\":\"resize\",\"data\":{\"width\":\"300px\",\"height\":\"400px\"}}",
                "{\"event\":\"completed\",\"data\":{\"token\":\"example-token\"}}",
                "{\"event\":\"hide\"}"}) {
            page.post(message);
        }
        challenge.dispose();

        // Without an activity: the SDK starts its own activity, which shows a challenge.
        ArkoseManager.createEnforcementChallengeWithoutActivityRef(activity.getApplication(), new EnforcementRequest());
        // The SDK only asks the Application to start the activity; Robolectric records the Intent
        // instead of starting it, so the activity is built from that Intent here.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        ShowEnforcementActivity host = Robolectric.buildActivity(ShowEnforcementActivity.class, started).setup().get();
        // The hosted challenge is found by the ChallengeFragment tag, and a ready event is posted
        // into it.
        new Page(host.getSupportFragmentManager().findFragmentByTag("ChallengeFragment")).post("{\"event\":\"ready\"}");
        System.out.println(started.getComponent().getShortClassName() + " shows a challenge: "
                + host.getSupportFragmentManager().findFragmentByTag("ChallengeFragment").isAdded());
    }
}
