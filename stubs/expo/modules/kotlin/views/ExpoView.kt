/*
 * Stand-in for Expo's ExpoView (Expo's module API is not served as a Maven package): the base of
 * a view that a module declares.
 */
package expo.modules.kotlin.views

import android.content.Context
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext

open class ExpoView(context: Context, val appContext: AppContext) : LinearLayout(context)
