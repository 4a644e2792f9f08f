/*
 * Robolectric tests of the React Native module, built through RNArkoseManagerPackage on a
 * ReactApplicationContext tied to a test activity. Every event the module emits to JavaScript is
 * captured as text in js, so each test asserts on exact event strings. The cases cover how
 * initialize copies its keys into ArkoseConfig, the words setLogLevel takes, events and failures
 * of a shown challenge, and the JSON and map converters.
 */
package com.telvovan;

import static com.telvovan.sdk.Challenges.activity;
import static com.telvovan.sdk.Challenges.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telvovan.sdk.ArkoseChallenge;
import com.telvovan.sdk.ArkoseConfig;
import com.telvovan.sdk.ArkoseManager;
import com.telvovan.sdk.Challenges;
import com.telvovan.sdk.private_.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNArkoseManagerModuleTest {
    /**
     * Each emit as its event name, a space and the payload's toString; a null payload shows as
     * "null".
     */
    private final List<String> js = new ArrayList<>();
    private FragmentActivity activity;
    private RNArkoseManagerModule module;
    private ReactApplicationContext context;

    @Before
    public void host() {
        activity = activity();
        context = new ReactApplicationContext(activity.getApplication());
        // The module shows challenges in the current activity; the events test clears it later to
        // reach the error path.
        context.setCurrentActivity(activity);
        // The lambda replaces the JS emitter, recording each emit here.
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> js.add(name + " " + data));
        // The cast relies on this module being the first the package creates.
        module = (RNArkoseManagerModule) new RNArkoseManagerPackage().createNativeModules(context).get(0);
    }

    @After
    public void resetLogLevel() {
        // Logger's level is global, so each test restores INFO to keep setLogLevel from leaking
        // into the next.
        ArkoseManager.setLogLevel(ArkoseManager.INFO);
    }

    @Test
    public void initializeCopiesEachKeyAndReportsAMissingApiKey() {
        WritableMap params = Arguments.createMap();
        params.putString("apiKey", "k");
        params.putString("apiBaseUrl", "http://localhost");
        params.putString("apiFile", "f.js");
        params.putBoolean("loading", true);
        params.putString("blobData", "b");
        params.putString("language", "fr");
        params.putString("userAgent", "ua");
        params.putBoolean("enableBackButton", true);
        params.putBoolean("dismissChallengeOnTouchOutside", true);
        params.putDouble("viewFrameAnimation", 250.9);
        params.putBoolean("noSuppress", true);
        // 250.9 and 2.9 must arrive as 250 and 2 to match expected, so the module truncates these
        // numbers to int.
        params.putDouble("clientAPIRetryCount", 2.9);
        params.putString("styleTheme", "dark");
        module.initialize(params);
        ArkoseConfig expected = new ArkoseConfig.Builder().apiKey("k").apiBaseUrl("http://localhost").apiFile("f.js")
                .loading(true).blobData("b").language("fr").userAgent("ua").enableBackButton(true)
                .setDismissChallengeOnTouchOutside(true).viewFrameAnimation(250).setNoSuppress(true)
                .setClientAPIRetryCount(2).setStyleTheme("dark").build();
        ArkoseChallenge challenge = ArkoseManager.createEnforcementChallenge();
        // The config reaches the fragment's KEY_CONFIG argument, and assertEquals needs value
        // equality on ArkoseConfig.
        assertEquals(expected, challenge.getEnforcementChallengeFragment().requireArguments().getSerializable("KEY_CONFIG"));
        // A valid initialize emits nothing to JS.
        assertEquals(List.of(), js);

        module.initialize(Arguments.createMap());
        // An empty map fails only for the missing apiKey, reported as one onError event.
        assertEquals(List.of("onError {message=apiKey is not specified in initialize method}"), js);
    }

    @Test
    public void setLogLevelTakesItsThreeWords() {
        module.setLogLevel("warn");
        assertEquals(Log.WARN, Logger.getLogLevel());
        module.setLogLevel("debug");
        // An unknown word such as debug leaves the level unchanged.
        assertEquals(Log.WARN, Logger.getLogLevel());
        module.setLogLevel("error");
        assertEquals(Log.ERROR, Logger.getLogLevel());
        module.setLogLevel("info");
        assertEquals(Log.INFO, Logger.getLogLevel());
    }

    @Test
    public void challengeEventsReachJsWithTheirPayloadConverted() {
        WritableMap params = Arguments.createMap();
        params.putString("apiKey", "k");
        module.initialize(params);
        module.showEnforcementChallenge(Arguments.createMap());
        // Lets the fragment transaction run so the tagged ChallengeFragment exists.
        Challenges.idle();
        WebView webView = Challenges.webView(activity.getSupportFragmentManager().findFragmentByTag("ChallengeFragment"));
        post(webView, "completed", "{\"token\":\"t\",\"score\":1}");
        post(webView, "ready", "{}");
        // Payloads become maps; ready carries none, so its data arrives as null.
        assertEquals(List.of("onCompleted {token=t, score=1}", "onReady null"), js);

        js.clear();
        context.setCurrentActivity(null);
        module.showEnforcementChallenge(Arguments.createMap());
        // With no current activity exactly one onError is emitted, already before any looper idle.
        assertEquals(1, js.size());
        assertTrue(js.get(0), js.get(0).startsWith("onError {message=EC exception"));
    }

    @Test
    public void convertersFollowTheirTypeRules() throws Exception {
        JSONObject json = new JSONObject("{\"option_values\":[1,\"a\"],\"big\":12345678901,\"none\":null,\"d\":1.5,"
                + "\"b\":true,\"inner\":{\"x\":[[2]]}}");
        // option_values is also copied under options, a long beyond int range survives, and a JSON
        // null stays null.
        assertEquals("{option_values=[1, a], options=[1, a], big=12345678901, none=null, d=1.5, b=true, inner={x=[[2]]}}",
                module.convertJsonToMap(json).toString());
        // Array conversion keeps null, doubles, booleans and an empty object in place.
        assertEquals("[null, 2.5, false, {}]", module.convertJsonToArray(new JSONArray("[null,2.5,false,{}]")).toString());

        WritableMap map = Arguments.createMap();
        map.putInt("n", 5);
        map.putString("s", "v");
        map.putMap("m", Arguments.createMap());
        WritableArray array = new WritableNativeArray();
        array.pushInt(1);
        array.pushString(null);
        array.pushArray(new WritableNativeArray());
        array.pushBoolean(true);
        map.putArray("a", array);
        map.putString("nil", null);
        JSONObject converted = module.convertMapToJson(map);
        // The map's null entry is kept while the array's null string is dropped: 1, null, [], true
        // becomes [1,[],true].
        assertEquals("{\"n\":5,\"s\":\"v\",\"m\":{},\"a\":[1,[],true],\"nil\":null}", converted.toString());
        // Ints come back as Double 5.0, which toString prints as 5.
        assertEquals(5.0, converted.get("n"));
        assertEquals(JSONObject.NULL, converted.get("nil"));
    }
}
