/*
 * Finds the WebView inside a challenge fragment and posts JSON messages to the object registered
 * under ARKOSE, the way page script would. The constructor first runs queued main-thread work, so
 * the fragment's view exists. Each post runs that work again, because ChallengeJavascriptInterface
 * hands events to the listener through a Handler post.
 */
package com.telvovan.examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.telvovan.sdk.private_.callbacks.ChallengeJavascriptInterface;

/** The examples' stand-in for the challenge page: it posts events into the ARKOSE bridge. */
final class Page {
    final WebView webView;

    Page(Fragment challengeFragment) {
        shadowOf(getMainLooper()).idle();
        View view = challengeFragment.requireView();
        // Descends through the first child at each level, so the WebView must be reachable through
        // first children alone.
        while (!(view instanceof WebView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        webView = (WebView) view;
    }

    void post(String message) {
        ((ChallengeJavascriptInterface) shadowOf(webView).getJavascriptInterface("ARKOSE")).postMessage(message);
        shadowOf(getMainLooper()).idle();
    }
}
