/*
 * Registers the FruitzUtils Expo module. It offers a synchronous getAdvertisingId function that
 * returns the advertising ID and the tracking-limit flag in a map, and a FruitzUtilsView view with
 * a name prop.
 */
package expo.modules.fruitzutils

import android.content.Context
import android.util.Log

import com.facebook.react.bridge.WritableNativeMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

class FruitzUtilsModule : Module() {
    /**
     * The context is resolved on each access, and requireNotNull throws if no React context
     * exists; that throw happens inside the try below, so it is logged instead of raised.
     */
    private val context: Context
        get() = requireNotNull(appContext.reactContext)
    override fun definition() = ModuleDefinition {
        Name("FruitzUtils")
        Events("onChange")
        Function("getAdvertisingId") {
            val map = WritableNativeMap();
            // Any failure leaves the map empty, so JavaScript receives an empty object instead of
            // an error.
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                map.putString("id", adInfo?.id)
                map.putBoolean("isAdTrackingLimited", adInfo?.isLimitAdTrackingEnabled ?: false)
            } catch (ex: Exception) {
                Log.e("FruitzUtils", "Failed to connect to Advertising ID provider.");
            }
            return@Function map
        }
        View(FruitzUtilsView::class) {
          UseCSSProps()
          // The prop value is only printed to stdout, and the view itself is not changed.
          Prop("name") { v: FruitzUtilsView, prop: String ->
            println(prop)
          }
        }
    }
}
