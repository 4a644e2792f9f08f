/*
 * Stand-in for Expo's AppContext (Expo's module API is not served as a Maven package): what a
 * module reaches of the app, here its React context, which the host sets.
 */
package expo.modules.kotlin

import android.content.Context

class AppContext(val reactContext: Context?)
