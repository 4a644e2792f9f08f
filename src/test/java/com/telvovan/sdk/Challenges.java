/*
 * Shared by the SDK and React Native tests; the helpers that show or post drain the main looper,
 * so fragment transactions and posted work have run before a test asserts.
 */
package com.telvovan.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvovan.sdk.private_.callbacks.ChallengeJavascriptInterface;

import org.robolectric.Robolectric;

/** Test helpers: a host activity, a config, and the page's part of a shown challenge. */
public final class Challenges {
    private Challenges() {
    }

    public static FragmentActivity activity() {
        // setup() takes the activity through create, start and resume so fragments can be shown in
        // it.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    public static ArkoseConfig.Builder config() {
        return new ArkoseConfig.Builder().apiKey("KEY").apiBaseUrl("http://localhost:8080").apiFile("api.js");
    }

    public static void idle() {
        // Runs only tasks already due; delayed ones such as the ready timeout wait for the clock
        // to be advanced.
        shadowOf(getMainLooper()).idle();
    }

    public static WebView webView(ArkoseChallenge challenge) {
        return webView(challenge.getEnforcementChallengeFragment());
    }

    /** The WebView of a challenge's fragment, once shown. */
    public static WebView webView(Fragment fragment) {
        idle();
        View view = fragment.getView();
        // Follows each group's first child only; an empty group ends the walk with null, and a
        // non-WebView leaf fails the cast.
        while (view instanceof ViewGroup && !(view instanceof WebView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (WebView) view;
    }

    /** Posts an event as the page does, into the WebView's ARKOSE bridge. */
    public static void post(WebView webView, String event, String data) {
        ((ChallengeJavascriptInterface) shadowOf(webView).getJavascriptInterface("ARKOSE"))
                .postMessage("{\"event\":\"" + event + "\",\"data\":" + data + "}");
        // data is spliced in raw, so it must be JSON text: "{}" with ready gives
        // {"event":"ready","data":{}}.
        idle();
    }
}
