package com.telvovan.examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.telvovan.sdk.ArkoseChallenge;
import com.telvovan.sdk.ArkoseConfig;
import com.telvovan.sdk.ArkoseManager;
import com.telvovan.sdk.private_.callbacks.ChallengeJavascriptInterface;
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
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArkoseManager.initialize(new ArkoseConfig.Builder()
                .apiKey("EXAMPLE-PUBLIC-KEY")
                .apiBaseUrl("http://localhost:8080")
                .apiFile("api.js")
                .build(), activity.getApplication());

        ArkoseChallenge challenge = ArkoseManager.showEnforcementChallenge(activity)
                .addOnReadyListener(() -> System.out.println("onReady"))
                .addOnShowListener(() -> System.out.println("onShow"))
                .addOnShownListener(() -> System.out.println("onShown"))
                .addOnResizeListener(r -> System.out.println("onResize " + r.getResponse()))
                .addOnCompletedListener(r -> System.out.println("onCompleted " + r.getResponse()))
                .addOnHideListener(() -> System.out.println("onHide"));
        shadowOf(getMainLooper()).idle();

        WebView webView = findWebView(challenge.getEnforcementChallengeFragment().requireView());
        System.out.println("page loaded: " + shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("localhost:8080/EXAMPLE-PUBLIC-KEY/api.js"));
        ChallengeJavascriptInterface page = (ChallengeJavascriptInterface) shadowOf(webView).getJavascriptInterface("ARKOSE");
        for (String message : new String[]{
                "{\"event\":\"ready\"}",
                "{\"event\":\"sessionAuthorized\"}",
                "{\"event\":\"show\"}",
                "{\"event\":\"shown\"}",
                "{\"event\":\"resize\",\"data\":{\"width\":\"300px\",\"height\":\"400px\"}}",
                "{\"event\":\"completed\",\"data\":{\"token\":\"example-token\"}}",
                "{\"event\":\"hide\"}"}) {
            page.postMessage(message);
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("challenge still registered after hide: " + (challenge.getEnforcementChallengeFragment() != null));
        challenge.dispose();

        // Without an activity: the SDK starts its own activity, which shows a challenge.
        ArkoseManager.createEnforcementChallengeWithoutActivityRef(activity.getApplication(), new EnforcementRequest());
        System.out.println("started: " + shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
