/*
 * Exercises the Expo definition of FruitzUtilsModule without a JS runtime: definition() builds the
 * module on a given AppContext, and the tests call its getAdvertisingId function by name, make its
 * view and set a prop through what the definition declares. The results follow the app's
 * advertising_id preferences, where the test sets limit_ad_tracking to change the opt-out.
 * System.out is borrowed in one test to see the effect of the name prop.
 */
package expo.modules.fruitzutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.bridge.ReadableMap;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.modules.ModuleDefinitionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class FruitzUtilsModuleTest {
    /**
     * appContext is lateinit in the module base, so it is set before definition() builds the
     * functions and the view that may read it.
     */
    private static ModuleDefinitionData definition(AppContext appContext) {
        FruitzUtilsModule module = new FruitzUtilsModule();
        module.setAppContext(appContext);
        return module.definition();
    }

    @Test
    public void getAdvertisingIdGivesTheSameIdTwiceAndTheUsersOptOut() {
        ModuleDefinitionData definition = definition(new AppContext(RuntimeEnvironment.getApplication()));
        // Two calls must give the same id, as the first call stores it in the advertising_id
        // preferences and the second reads it back; the opt-out starts off because
        // limit_ad_tracking is unset.
        ReadableMap first = (ReadableMap) definition.call("getAdvertisingId");
        ReadableMap second = (ReadableMap) definition.call("getAdvertisingId");
        assertNotNull(first.getString("id"));
        assertEquals(first.getString("id"), second.getString("id"));
        assertFalse(first.getBoolean("isAdTrackingLimited"));

        // commit() writes at once, so the next call already sees limit_ad_tracking set and reports
        // the opt-out, while the stored id stays.
        RuntimeEnvironment.getApplication().getSharedPreferences("advertising_id", 0).edit().putBoolean("limit_ad_tracking", true).commit();
        assertTrue(((ReadableMap) definition.call("getAdvertisingId")).getBoolean("isAdTrackingLimited"));
    }

    @Test
    public void withNoReactContextTheMapIsEmpty() {
        // A null React context gives a map with no keys, not an exception; the first hasNextKey is
        // already false.
        ReadableMap map = (ReadableMap) definition(new AppContext(null)).call("getAdvertisingId");
        assertFalse(map.keySetIterator().hasNextKey());
    }

    @Test
    public void theNamePropReachesTheView() {
        Application application = RuntimeEnvironment.getApplication();
        AppContext appContext = new AppContext(application);
        ModuleDefinitionData definition = definition(appContext);
        // The view is made through its (Context, AppContext) constructor, found by reflection, so
        // FruitzUtilsView must keep that constructor.
        FruitzUtilsView view = (FruitzUtilsView) definition.getView().createView(application, appContext);
        // The name prop is only seen through what the view prints, so System.out goes to a buffer
        // while it is set; autoflush makes the text readable at once.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            definition.getView().setProp(view, "name", "Fruitz");
        } finally {
            System.setOut(out);
        }
        // trim drops any line end around the printed name before the comparison.
        assertEquals("Fruitz", printed.toString().trim());
    }
}
