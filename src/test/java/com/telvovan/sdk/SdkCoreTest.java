/*
 * Checks the public surface of the SDK under Robolectric: builder values land on the config and
 * configs compare by value, the log level takes INFO, WARN, ERROR and NONE but keeps its old value
 * on DEBUG and gates what the Logger writes, a created challenge is registered by its instance id
 * with its fragment not yet attached, dispose and removeChallengeFragment drop both fragment and
 * ready listeners, id zero holds nothing, and the integrity check only logs while MICS is off.
 * activity() and config() from Challenges give the host activity and a base config builder. The
 * log level outlives a test, so the @After puts it back.
 */
package com.telvovan.sdk;

import static com.telvovan.sdk.Challenges.activity;
import static com.telvovan.sdk.Challenges.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvovan.sdk.private_.challenge.BroadcastHelper;
import com.telvovan.sdk.private_.challenge.ChallengeFragment;
import com.telvovan.sdk.private_.util.Logger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    /**
     * The level is set through static calls and read by Logger.log, so a test that left NONE or
     * ERROR in place would hide messages another test expects; INFO is restored after each one.
     */
    @After
    public void resetLogLevel() {
        ArkoseManager.setLogLevel(ArkoseManager.INFO);
    }

    @Test
    public void builderValuesReachTheConfigAndEqualValuesCompareEqual() {
        ArkoseConfig config = new ArkoseConfig.Builder().apiKey("k").apiBaseUrl("http://localhost").apiFile("f.js")
                .blobData("b").language("fr").setNoSuppress(true).setStyleTheme("dark").setTimeoutUntilReady(5)
                .setClientAPIRetryCount(3).enableBackButton(true).userAgent("ua").loading(true)
                .viewFrameAnimation(250).setDismissChallengeOnTouchOutside(true).build();
        // One list is compared against another, so a failure shows every field at once; the
        // expected values must stay in the same order as the fields read below, fourteen in each.
        assertEquals(List.of("k", "http://localhost", "f.js", "b", "fr", true, "dark", 5, 3, true, "ua", true, 250, true),
                List.of(config.apiKey, config.apiBaseUrl, config.apiFile, config.blobData, config.language, config.noSuppress,
                        config.styleTheme, config.timeoutUntilReady, config.clientAPIRetryCount, config.enableBackButton,
                        config.userAgent, config.loading, config.viewFrameAnimation, config.dismissChallengeOnTouchOutside));
        // Two builds from fresh base builders compare equal, so ArkoseConfig equality goes by
        // field values, not identity, and a change to language alone is enough to make two configs
        // differ.
        assertEquals(config().build(), config().build());
        assertNotEquals(config().build(), config().language("de").build());
    }

    @Test
    public void setLogLevelTakesInfoToErrorAndNoneAndTheLoggerHonoursIt() {
        // Each accepted level must be stored unchanged; NONE comes from ArkoseManager, not from
        // android.util.Log.
        for (int level : new int[]{Log.INFO, Log.WARN, Log.ERROR, ArkoseManager.NONE}) {
            ArkoseManager.setLogLevel(level);
            assertEquals(level, Logger.getLogLevel());
        }
        // DEBUG is refused: after WARN then DEBUG the stored level is still WARN, so an
        // unsupported value leaves the previous level in place rather than lowering it.
        ArkoseManager.setLogLevel(Log.WARN);
        ArkoseManager.setLogLevel(Log.DEBUG);
        assertEquals(Log.WARN, Logger.getLogLevel());

        // ShadowLog keeps every message of this test so far, so it is cleared to count only the
        // three lines below.
        ShadowLog.clear();
        // With the level at WARN, INFO is below it and dropped while ERROR is written; after NONE
        // even ERROR is dropped, so tag T ends with exactly one message, written.
        Logger.log(Log.INFO, "T", "hidden");
        Logger.log(Log.ERROR, "T", "written");
        ArkoseManager.setLogLevel(ArkoseManager.NONE);
        Logger.log(Log.ERROR, "T", "silenced");
        assertEquals(List.of("written"), ShadowLog.getLogsForTag("T").stream().map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void aCreatedChallengeIsRegisteredAndItsLastListenerOfAKindGetsTheEvents() throws Exception {
        FragmentActivity activity = activity();
        ArkoseManager.initialize(config().build(), activity.getApplication());
        List<String> events = new ArrayList<>();
        // Two completed listeners are added, yet only the second shows up in the events, so a
        // later listener of the same kind takes the place of the earlier one instead of being
        // called as well.
        ArkoseChallenge challenge = ArkoseManager.createEnforcementChallenge(activity)
                .addOnCompletedListener(r -> events.add("first"))
                .addOnCompletedListener(r -> events.add("completed " + r.getResponse().optString("token")))
                .addOnHideListener(() -> events.add("hide"))
                .addOnShownListener(() -> events.add("shown"));
        // A created challenge is found by its instance id before anything is shown, and its
        // fragment is not attached to the activity yet.
        ChallengeFragment fragment = ArkoseChallenge.getChallengeFragment(challenge.getInstanceId());
        assertNotNull(fragment);
        assertFalse(fragment.isAdded());

        // The adapter is built on the challenge and its callbacks are called directly, with no
        // page loaded, to check that each one reaches the matching listener in call order.
        ChallengeListenerAdapter adapter = new ChallengeListenerAdapter(challenge);
        // The token in the response JSON is read back by the listener with optString, giving
        // completed t.
        adapter.onCompleted(new ArkoseChallengeResponse(new JSONObject().put("token", "t"), null));
        // onHide gets null, so a hide with no response must still reach the hide listener.
        adapter.onHide(null);
        adapter.onShown(new ArkoseChallengeResponse(new JSONObject(), null));
        assertEquals(List.of("completed t", "hide", "shown"), events);
    }

    @Test
    public void disposeAndRemoveDropTheFragmentAndTheListeners() {
        // Only the config is given here, no Application, and that is enough to show and create
        // challenges below.
        ArkoseManager.initialize(config().build());
        ArkoseChallenge shown = ArkoseManager.showEnforcementChallenge(activity()).addOnReadyListener(() -> { });
        // Queued work is run before the fragment is read, so the show has taken effect by the time
        // dispose detaches it.
        Challenges.idle();
        Fragment fragment = shown.getEnforcementChallengeFragment();
        // dispose must both detach the fragment and empty the ready listeners that BroadcastHelper
        // keeps under the challenge's instance id; afterwards the challenge hands back no
        // fragment.
        shown.dispose();
        assertTrue(BroadcastHelper.getInstance(shown.instanceId).readyListeners.isEmpty());
        assertFalse(fragment.isAdded());
        assertNull(shown.getEnforcementChallengeFragment());

        // Without an activity there is nothing to detach, yet dispose still empties the listeners
        // and leaves no fragment.
        ArkoseChallenge withoutActivity = ArkoseManager.createEnforcementChallenge().addOnReadyListener(() -> { });
        withoutActivity.dispose();
        assertNull(withoutActivity.getEnforcementChallengeFragment());
        assertTrue(BroadcastHelper.getInstance(withoutActivity.instanceId).readyListeners.isEmpty());

        // removeChallengeFragment, on a challenge that was only created, clears the fragment and
        // the ready listeners just as dispose does.
        ArkoseChallenge created = ArkoseManager.createEnforcementChallenge().addOnReadyListener(() -> { });
        created.removeChallengeFragment();
        assertNull(created.getEnforcementChallengeFragment());
        assertTrue(BroadcastHelper.getInstance(created.instanceId).readyListeners.isEmpty());
    }

    @Test
    public void instanceIdZeroIsNeverRegistered() {
        // A challenge from the bare constructor still takes a listener, yet no BroadcastHelper
        // exists for id zero, and a fragment stored under zero is not handed back to it.
        ArkoseChallenge none = new ArkoseChallenge().addOnReadyListener(() -> { });
        assertNull(BroadcastHelper.getInstance(0));
        ArkoseChallenge.setChallengeFragment(0, new ChallengeFragment());
        assertNull(none.getEnforcementChallengeFragment());
    }

    @Test
    public void runPlayIntegrityCheckLogsAndNeverCallsBackWhileMicsIsOff() {
        ArkoseManager.initialize(config().build(), RuntimeEnvironment.getApplication());
        // Cleared after initialize, so the first MICS message read below comes from the integrity
        // call.
        ShadowLog.clear();
        List<String> verdicts = new ArrayList<>();
        // The verdict callback must not run while MICS is off: after queued work is run the list
        // is still empty, and the reason is logged under tag MICS instead.
        ArkoseManager.runPlayIntegrityCheck((verdict, message) -> verdicts.add(verdict));
        Challenges.idle();
        assertTrue(verdicts.isEmpty());
        assertEquals("MICS is not available yet", ShadowLog.getLogsForTag("MICS").get(0).msg);
    }
}
