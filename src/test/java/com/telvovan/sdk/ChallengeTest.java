/*
 * Drives whole challenges through ArkoseManager in Robolectric: show initializes a config, opens
 * the challenge in an activity and records chosen listener calls in events. Challenges.post then
 * plays page events into the WebView's ARKOSE bridge, as the page would. The cases cover the
 * loaded page and dialog, resizing and its unit rules, back and cancel, the ready time limit and
 * retries, setup and load errors, and session resets.
 */
package com.telvovan.sdk;

import static com.telvovan.sdk.Challenges.activity;
import static com.telvovan.sdk.Challenges.config;
import static com.telvovan.sdk.Challenges.idle;
import static com.telvovan.sdk.Challenges.post;
import static com.telvovan.sdk.Challenges.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.ComponentDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telvovan.sdk.kotlinfirst.presentation.ChallengeComposeKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    /**
     * Only error, completed, resize and hide are listened for, each recorded as a short string;
     * other page events leave no trace.
     */
    private final List<String> events = new ArrayList<>();

    private ArkoseChallenge show(FragmentActivity activity, ArkoseConfig config) {
        // initialize is global, so each show replaces the config used by the challenge it opens.
        ArkoseManager.initialize(config);
        return ArkoseManager.showEnforcementChallenge(activity)
                .addOnErrorListener(r -> events.add("error " + r.getResponse().optString("error")))
                .addOnCompletedListener(r -> events.add("completed " + r.getResponse()))
                .addOnResizeListener(r -> events.add("resize"))
                .addOnHideListener(() -> events.add("hide"));
    }

    @Test
    public void showPutsTheFilledPageAndTheBridgeInADialogAndEventsReachTheListeners() {
        FragmentActivity activity = activity();
        ArkoseChallenge challenge = show(activity, config().language("fr").setStyleTheme("dark").build());
        WebView webView = webView(challenge);

        // showEnforcementChallenge(activity) presents a dialog.
        assertTrue(((DialogFragment) challenge.getEnforcementChallengeFragment()).requireDialog().isShowing());
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The script src joins apiBaseUrl, then /KEY from apiKey, then /api.js from apiFile.
        assertTrue(page.contains("src=\"http://localhost:8080/KEY/api.js\""));
        // language and styleTheme are written into the page as quoted JS object entries.
        assertTrue(page.contains("language: 'fr'") && page.contains("styleTheme: 'dark'"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        post(webView, "completed", "{\"token\":\"abc\"}");
        post(webView, "completed", "{\"token\":\"abc\"}");
        // The second completed is dropped, so completion reaches the listener only once.
        assertEquals(List.of("completed {\"token\":\"abc\"}"), events);
    }

    @Test
    public void resizeResizesTheWebView() {
        ArkoseChallenge challenge = show(activity(), config().build());
        WebView webView = webView(challenge);
        post(webView, "resize", "{\"width\":\"200px\",\"height\":\"300px\"}");
        float density = webView.getResources().getDisplayMetrics().density;
        assertEquals((int) (200 * density), webView.getLayoutParams().width);
        // CSS px are scaled by density and truncated, e.g. 200px at density 2 gives 400.
        assertEquals((int) (300 * density), webView.getLayoutParams().height);
        assertEquals(List.of("resize"), events);
    }

    /**
     * xhdpi sets density 2, so pixel and dp values differ and the helper's conversion back to dp
     * is exercised.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void layoutParamsToResizeFollowTheUnitRules() throws Exception {
        WebView webView = webView(show(activity(), config().build()));
        // Screen width in dp, the unit the resize helper reports in.
        int screen = (int) (webView.getResources().getDisplayMetrics().widthPixels / webView.getResources().getDisplayMetrics().density);
        // 60% of screen height in dp, the height a resize falls back to.
        int maxHeight = (int) (webView.getResources().getDisplayMetrics().heightPixels / webView.getResources().getDisplayMetrics().density * 0.6);
        // vw is a share of the screen less 70; a px width above the room left is capped.
        assertEquals((screen - 70) / 2, resize(webView, "{\"width\":\"50vw\",\"height\":\"10px\"}").width);
        // With a 320 dp screen, 50vw gives (320 − 70) / 2 = 125 and 5000px is capped at 320 − 30 =
        // 290.
        assertEquals(screen - 30, resize(webView, "{\"width\":\"5000px\",\"height\":\"10px\"}").width);
        // With both bounds set and room to spare, % is a share of maxWidth; no height unit takes the base.
        ViewGroup.LayoutParams bounded = resize(webView, "{\"width\":\"100%\",\"minWidth\":\"100px\",\"maxWidth\":\"200px\"}");
        // 100% of the 200px maxWidth is 200, which also clears the 100px minWidth.
        assertEquals(200, bounded.width);
        assertEquals(maxHeight, bounded.height);
        // A width with no unit is no resize, and neither is a value that is no number.
        assertNull(resize(webView, "{\"width\":\"100\"}"));
        assertNull(resize(webView, "{\"width\":\"10px\",\"maxWidth\":\"wide\"}"));
    }

    private static ViewGroup.LayoutParams resize(WebView webView, String json) throws Exception {
        webView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        ViewGroup.LayoutParams params = ChallengeComposeKt.getLayoutParamsToResize(
                new ArkoseChallengeResponse(new JSONObject(json), null), webView.getContext(), webView);
        if (params != null) {
            float density = webView.getResources().getDisplayMetrics().density;
            // Back from pixels to dp with rounding, e.g. 250 px at density 2 is 125, so the
            // asserts read in dp.
            params.width = Math.round(params.width / density);
            params.height = Math.round(params.height / density);
        }
        return params;
    }

    @Test
    public void backBeforeReadyReportsAnErrorAndBackAfterCallsOnHide() {
        ArkoseChallenge early = show(activity(), config().enableBackButton(true).build());
        webView(early);
        DialogFragment fragment = (DialogFragment) early.getEnforcementChallengeFragment();
        ((ComponentDialog) fragment.requireDialog()).getOnBackPressedDispatcher().onBackPressed();
        idle();
        // With enableBackButton, a back press before ready reports this error and dismisses.
        assertEquals(List.of("error EC was dismissed before Ready"), events);
        // getDialog() is null once the dialog fragment has been dismissed.
        assertNull(fragment.getDialog());

        events.clear();
        ArkoseChallenge ready = show(activity(), config().setDismissChallengeOnTouchOutside(true).build());
        WebView webView = webView(ready);
        // The page reaches its shown state, after which a cancel counts as a hide, not an error.
        for (String event : new String[]{"ready", "sessionAuthorized", "show", "shown"}) post(webView, event, "{}");
        Dialog dialog = ((DialogFragment) ready.getEnforcementChallengeFragment()).requireDialog();
        // cancel() goes through the fragment's onCancel.
        dialog.cancel();
        idle();
        assertEquals(List.of("hide"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void readyTimeLimitAndUsedUpRetriesReportTheirErrors() {
        ArkoseChallenge slow = show(activity(), config().setTimeoutUntilReady(1000).build());
        webView(slow);
        // The ready timer runs on the main dispatcher, so moving the main looper clock two seconds
        // passes the 1000 ms limit.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("error SDK_TIMEOUT"), events);

        events.clear();
        ArkoseChallenge retried = show(activity(), config().setTimeoutUntilReady(1000).setClientAPIRetryCount(2).build());
        WebView webView = webView(retried);
        post(webView, "ready", "{}");
        post(webView, "warning", "{\"attempt\":1}");
        // After attempt 1 the RetryCounter stands at 1 of 2, so nothing is reported yet.
        assertTrue(events.isEmpty());
        post(webView, "warning", "{\"attempt\":2}");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Attempt 2 reaches the count of 2 and uses the retries up; the error shows only once the
        // looper clock moves on.
        assertEquals(List.of("error ArkoseSDKException: Timeout waiting for onReady callback"), events);
    }

    @Test
    public void badSettingsAndAFailedPageLoadReportErrors() {
        // A negative timeout is refused with an error; the message allows 0.
        show(activity(), config().setTimeoutUntilReady(-1).build());
        idle();
        show(activity(), config().apiKey("").build());
        idle();
        WebView webView = webView(show(activity(), config().build()));
        // Calls the installed client's error hook directly with ERROR_HOST_LOOKUP (-2).
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://localhost:8080");
        idle();
        // Each of the three challenges reports its own error, in show order.
        assertEquals(List.of(
                "error Invalid timeout configuration: value must be 0 or greater.",
                "error API_KEY cannot be a null or empty string",
                "error Page load failed: net::ERR_NAME_NOT_RESOLVED"), events);
    }

    @Test
    public void resetSessionAndUpdateConfigReachThePage() {
        ArkoseChallenge challenge = show(activity(), config().build());
        WebView webView = webView(challenge);
        challenge.resetSession();
        idle();
        String reset = shadowOf(webView).getLastEvaluatedJavascript();
        // The reset call embeds ConfigSerializer's JSON and ends with true, the flag
        // ChallengeFragment.resetSession passes.
        assertTrue(reset, reset.startsWith("javascript: resetSession({\"apiKey\":\"KEY\"") && reset.endsWith(",true)"));

        ArkoseManager.updateConfig(config().apiKey("OTHER").language("de").setStyleTheme("dark").build(), challenge);
        idle();
        String updated = shadowOf(webView).getLastEvaluatedJavascript();
        // This update changes apiKey, language and styleTheme, and asks for a reset.
        assertTrue(updated, updated.contains("\"apiKey\":\"OTHER\"") && updated.contains("\"language\":\"de\"") && updated.endsWith(",true)"));
        // A change that keeps the apiKey and the styleTheme asks for no reset.
        ArkoseManager.updateConfig(config().apiKey("other").language("fr").setStyleTheme("DARK").build(), challenge);
        idle();
        // "other" against "OTHER" and "DARK" against "dark" count as kept, so both comparisons
        // ignore case; changing language alone gives false.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith(",false)"));
        // The fragment stays in place through updateConfig.
        assertNotNull(challenge.getEnforcementChallengeFragment());
    }
}
