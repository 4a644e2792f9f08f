/*
 * Drives the path where the SDK has no activity to host a challenge:
 * createEnforcementChallengeWithoutActivityRef starts ShowEnforcementActivity in a new task, and
 * Robolectric then builds that activity from the captured intent, sees the challenge fragment
 * attached and feeds page events through its WebView until the activity finishes. It also checks
 * that the activity refuses a String under the callback extra, and that the deprecated TelvoVan
 * client both shows and creates challenges on a given activity. The helpers from Challenges give
 * the activity, a base config, idle() and post(), which takes the WebView, an event name and a
 * JSON string.
 */
package com.telvovan.sdk;

import static com.telvovan.sdk.Challenges.activity;
import static com.telvovan.sdk.Challenges.config;
import static com.telvovan.sdk.Challenges.idle;
import static com.telvovan.sdk.Challenges.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.telvovan.sdk.activities.ShowEnforcementActivity;
import com.telvovan.sdk.private_.challenge.ChallengeFragment;
import com.telvovan.sdk.private_.request.EnforcementRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartWithoutActivityTest {
    @Test
    public void theStartedActivityShowsItsChallengeAndTakesThePageEvents() {
        Application application = RuntimeEnvironment.getApplication();
        ArkoseManager.initialize(config().build(), application);
        // With no activity to host it, the SDK starts ShowEnforcementActivity itself; Robolectric
        // records that start instead of launching, so the intent is read back below.
        ArkoseManager.createEnforcementChallengeWithoutActivityRef(application, new EnforcementRequest());
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(ShowEnforcementActivity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK must be set, since Android refuses to start an activity from an
        // Application context without it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // setup() takes the activity built from the captured intent through create, start and
        // resume, so it sees the extras the SDK put there.
        ShowEnforcementActivity activity = Robolectric.buildActivity(ShowEnforcementActivity.class, intent).setup().get();
        idle();
        // After queued work runs, the content view holds exactly one child and the challenge
        // fragment is attached.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // Looked up by the tag ChallengeFragment, so a change to that tag breaks this lookup.
        ChallengeFragment fragment = (ChallengeFragment) activity.getSupportFragmentManager().findFragmentByTag("ChallengeFragment");
        assertTrue(fragment.isAdded());

        WebView webView = Challenges.webView(fragment);
        // A completed event carrying a token, then a suppress event, must end the activity;
        // isFinishing shows that finish was called.
        post(webView, "completed", "{\"token\":\"t\"}");
        post(webView, "suppress", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCallbackExtraIsRefused() {
        ArkoseManager.initialize(config().build());
        // A String under the callback key is not accepted: building the activity fails with
        // ClassCastException rather than going on without a callback.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowEnforcementActivity.class).putExtra("callback", "x");
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(ShowEnforcementActivity.class, intent).setup());
    }

    @Test
    public void theDeprecatedClientShowsAndCreates() {
        FragmentActivity activity = activity();
        // ShowEnforcementChallenge attaches its fragment once queued work runs, while
        // createEnforcementChallenge only makes one, which showEnforcementChallenge attaches
        // later.
        TelvoVan shown = TelvoVan.getActivityClient(activity).ShowEnforcementChallenge(config().build());
        TelvoVan created = TelvoVan.getActivityClient(activity).createEnforcementChallenge(config().build());
        // Fragment transactions are committed asynchronously, so queued work is run before isAdded
        // is checked; the same holds after the later show.
        idle();
        assertTrue(shown.getEnforcementChallengeFragment().isAdded());
        assertFalse(created.getEnforcementChallengeFragment().isAdded());
        created.showEnforcementChallenge();
        idle();
        assertTrue(created.getEnforcementChallengeFragment().isAdded());
    }
}
