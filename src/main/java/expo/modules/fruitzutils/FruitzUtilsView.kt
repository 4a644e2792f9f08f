package expo.modules.fruitzutils

import android.content.Context
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

/** The view that FruitzUtilsModule declares; its "name" prop is handled by the module. */
class FruitzUtilsView(context: Context, appContext: AppContext) : ExpoView(context, appContext)
