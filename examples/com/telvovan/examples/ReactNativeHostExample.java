/*
 * Takes React Native's place under Robolectric. RNArkoseManagerPackage is asked for its modules
 * with a ReactApplicationContext whose current activity is a FragmentActivity, and the module is
 * then called as JS would call it. The device event emitter is replaced by a lambda that prints
 * each event's name and data. After initialize and showEnforcementChallenge, Page posts ready,
 * shown and completed into the challenge fragment. A last initialize gets a map with none of the
 * three keys.
 */
package com.telvovan.examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telvovan.RNArkoseManagerModule;
import com.telvovan.RNArkoseManagerPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a React Native app's part: it registers the package, hands the module a context whose
 * current activity is a FragmentActivity, calls it as JS would and prints each event that JS
 * receives. Run: mvn -B test -Dtest=ReactNativeHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeHostExample {
    @Test
    public void run() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        context.setCurrentActivity(activity);
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> System.out.println("JS event " + name + (data == null ? "" : " " + data)));
        // get(0) takes the only element, since RNArkoseManagerPackage returns a one-element list.
        RNArkoseManagerModule module =
                (RNArkoseManagerModule) new RNArkoseManagerPackage().createNativeModules(context).get(0);

        WritableMap params = Arguments.createMap();
        params.putString("apiKey", "EXAMPLE-PUBLIC-KEY");
        params.putString("apiBaseUrl", "http://localhost:8080");
        params.putString("apiFile", "api.js");
        module.setLogLevel("info");
        module.initialize(params);
        module.showEnforcementChallenge(Arguments.createMap());
        // Runs the main-thread work queued by showEnforcementChallenge, so the fragment is added
        // before it is looked up by tag.
        shadowOf(getMainLooper()).idle();
        Page page = new Page(activity.getSupportFragmentManager().findFragmentByTag("ChallengeFragment"));
        page.post("{\"event\":\"ready\"}");
        page.post("{\"event\":\"shown\"}");
        // option_values is an array nested in data, so the printed completed event shows how a
        // nested array reaches JS.
        page.post("{\"event\":\"completed\",\"data\":{\"token\":\"example-token\",\"option_values\":[1,2]}}");

        module.initialize(Arguments.createMap());
    }
}
