/*
 * Stand-in for Expo's UseCSSProps (Expo's module API is not served as a Maven package): gives a
 * declared view the CSS props that this stand-in knows, here backgroundColor.
 */
package expo.modules.kotlin.views.decorators

import android.view.View
import expo.modules.kotlin.modules.ViewDefinitionBuilder

@Suppress("FunctionName")
fun <T : View> ViewDefinitionBuilder<T>.UseCSSProps() {
    Prop("backgroundColor") { view: T, color: Int -> view.setBackgroundColor(color) }
}
