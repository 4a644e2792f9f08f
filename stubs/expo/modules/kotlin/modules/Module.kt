/*
 * Stand-in for Expo's Module and ModuleDefinition (Expo's module API is not served as a Maven
 * package): a module declares its name, events, functions and views in a definition, and the host
 * calls a function by name or makes a view and sets its props through what was declared.
 */
package expo.modules.kotlin.modules

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import kotlin.reflect.KClass

abstract class Module {
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinitionData
}

class ModuleDefinitionData(
    val name: String,
    val events: List<String>,
    val functions: Map<String, () -> Any?>,
    val view: ViewDefinition<*>?,
) {
    fun call(function: String): Any? = functions.getValue(function).invoke()
}

class ViewDefinition<T : View>(private val viewClass: KClass<T>, val props: Map<String, (T, Any?) -> Unit>) {
    fun createView(context: Context, appContext: AppContext): T =
        viewClass.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)

    fun setProp(view: View, name: String, value: Any?) = props.getValue(name).invoke(viewClass.java.cast(view)!!, value)
}

class ViewDefinitionBuilder<T : View>(private val viewClass: KClass<T>) {
    val props = mutableMapOf<String, (T, Any?) -> Unit>()

    @Suppress("UNCHECKED_CAST")
    inline fun <reified P> Prop(name: String, noinline setter: (view: T, prop: P) -> Unit) {
        props[name] = { view, value -> setter(view, value as P) }
    }

    fun build() = ViewDefinition(viewClass, props)
}

class ModuleDefinitionBuilder {
    private var name = ""
    private val events = mutableListOf<String>()
    private val functions = mutableMapOf<String, () -> Any?>()
    private var view: ViewDefinition<*>? = null

    fun Name(name: String) {
        this.name = name
    }

    fun Events(vararg events: String) {
        this.events += events
    }

    /**
     * Bodies take no arguments in this stub; Expo's Function also takes lambdas with arguments
     * converted from JS.
     */
    fun Function(name: String, body: () -> Any?) {
        functions[name] = body
    }

    fun <T : View> View(viewClass: KClass<T>, block: ViewDefinitionBuilder<T>.() -> Unit) {
        view = ViewDefinitionBuilder(viewClass).apply(block).build()
    }

    fun build() = ModuleDefinitionData(name, events, functions, view)
}

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
