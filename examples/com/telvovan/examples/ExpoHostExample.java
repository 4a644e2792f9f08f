/*
 * Drives the Expo module the way an Expo host would, under Robolectric so that a real Application
 * exists. A module bound to an AppContext over that Application has its definition read. Its
 * getAdvertisingId function is called, and its view is built and given a prop. A second module,
 * bound to an AppContext made from null, then calls the same function. All results go to standard
 * output.
 */
package com.telvovan.examples;

import android.app.Application;

import expo.modules.fruitzutils.FruitzUtilsModule;
import expo.modules.fruitzutils.FruitzUtilsView;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.modules.ModuleDefinitionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays an Expo app's part: it makes the module with a context, calls its "getAdvertisingId"
 * function twice, makes its view and sets the "name" prop; then calls the function with no
 * context. Run: mvn -B test -Dtest=ExpoHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ExpoHostExample {
    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        AppContext appContext = new AppContext(application);
        FruitzUtilsModule module = new FruitzUtilsModule();
        module.setAppContext(appContext);
        ModuleDefinitionData definition = module.definition();
        // Two identical calls on one definition; comparing the two printed lines shows whether the
        // value holds from one call to the next.
        System.out.println(definition.getName() + ".getAdvertisingId() = " + definition.call("getAdvertisingId"));
        System.out.println(definition.getName() + ".getAdvertisingId() = " + definition.call("getAdvertisingId"));

        // The cast holds only while the definition's view factory makes a FruitzUtilsView.
        FruitzUtilsView view = (FruitzUtilsView) definition.getView().createView(application, appContext);
        definition.getView().setProp(view, "name", "Example");

        FruitzUtilsModule withoutContext = new FruitzUtilsModule();
        withoutContext.setAppContext(new AppContext(null));
        System.out.println("without a context: " + withoutContext.definition().call("getAdvertisingId"));
    }
}
