/*
 * Runs the app's Lua modules through LuaJ and moves values between Kotlin and Lua. start must come
 * first: it creates fresh globals, makes require read assets under lua/, and clears the module
 * cache, observers and result stack. Each call finds the module (loaded once, then cached) and
 * invokes the function with arguments converted by toLua. It pushes the first result onto the
 * stack, and a pop function then removes it as the requested type, so every invoke must be matched
 * by exactly one pop. engine.changed() from scripts is merged into a single main-thread post that
 * runs the observers.
 */
package engine

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.luaj.vm2.Globals
import org.luaj.vm2.LuaValue
import org.luaj.vm2.Varargs
import org.luaj.vm2.lib.OneArgFunction
import org.luaj.vm2.lib.ResourceFinder
import org.luaj.vm2.lib.ZeroArgFunction
import org.luaj.vm2.lib.jse.CoerceJavaToLua
import org.luaj.vm2.lib.jse.JsePlatform
import java.io.IOException
import kotlin.reflect.typeOf

/** The one script engine (LuaJ): modules are Lua files in the app's assets under lua/, loaded by require. */
object Engine {
    /**
     * Null until start; setGlobal and module loading fail before that.
     */
    private var globals: Globals? = null
    /**
     * Module tables returned by require, keyed by name, reused until the next start.
     */
    private val modules = HashMap<String, LuaValue>()
    /**
     * Results waiting to be popped, used last in, first out.
     */
    private val stack = ArrayList<LuaValue>()
    private val observers = LinkedHashMap<Any, () -> Unit>()
    /**
     * True while a notification post is pending; further changed() calls are dropped until it
     * runs, so a burst gives one round.
     */
    private var notifying = false

    /** Loads the Lua standard library (with luajava); scripts get engine.context, the app's classes by engine.class(name), and signal a change with engine.changed(). */
    @JvmStatic
    fun start(context: Context) {
        Assets.context = context.applicationContext
        val g = JsePlatform.standardGlobals()
        g.finder = ResourceFinder { name ->
            try { Assets.appContext().assets.open("lua/$name") } catch (e: IOException) { null }
        }
        val lib = LuaValue.tableOf()
        lib.set("changed", object : ZeroArgFunction() {
            override fun call(): LuaValue { changed(); return LuaValue.NIL }
        })
        lib.set("context", CoerceJavaToLua.coerce(context.applicationContext))
        lib.set("class", object : OneArgFunction() {
            override fun call(name: LuaValue): LuaValue =
                CoerceJavaToLua.coerce(Class.forName(name.checkjstring(), true, Engine::class.java.classLoader))
        })
        g.set("engine", lib)
        globals = g
        // Clearing the cache means every module is required again under the new globals.
        modules.clear()
        observers.clear()
        stack.clear()
    }

    /** Puts a Java value into a global that scripts read (tables and values are passed as they are). */
    @JvmStatic
    fun setGlobal(name: String, value: Any?) {
        globals!!.set(name, toLua(value))
    }

    private fun module(name: String): LuaValue =
        modules.getOrPut(name) { globals!!.get("require").call(LuaValue.valueOf(name)) }

    /** Calls module.function(args) and pushes its first result. */
    @PublishedApi
    internal fun invoke(module: String, function: String, args: Array<out Any?>) {
        val fn = module(module).get(function)
        // Throws before anything is pushed, so a missing function does not unbalance the stack.
        if (!fn.isfunction()) throw IllegalArgumentException("$module has no function $function")
        val result: Varargs = fn.invoke(LuaValue.varargsOf(Array(args.size) { toLua(args[it]) }))
        // Only the first result is kept; a function returning nothing pushes nil.
        push(result.arg1())
    }

    inline fun <reified T> call(module: String, function: String, vararg args: Any?): T {
        invoke(module, function, args)
        return pop<T>()
    }

    /** The same call for Java: the result as type (Integer, Long, Float, Boolean, String, CharSequence, Table, Value; Void for none), null for nil. */
    @JvmStatic
    fun <T> call(type: Class<T>, module: String, function: String, vararg args: Any?): T? {
        invoke(module, function, args)
        return popAs(type)
    }

    /** Calls and hands the result to a reader that pops it. */
    fun <T> call(module: String, function: String, args: Array<Any>, reader: () -> T): Any? {
        // The reader must pop exactly once to keep the stack balanced.
        invoke(module, function, args)
        return reader()
    }

    inline fun <reified T> pop(): T {
        val type = typeOf<T>()
        // Unit discards the result, and nil gives null whatever type is asked for. Long and
        // CharSequence are matched by classifier, so their nullable and non-null forms both match.
        val value: Any? = if (type == typeOf<Unit>()) {
            popUnit(Unit); Unit
        } else if (isNil()) {
            popUnit(Unit); null
        } else if (type == typeOf<Boolean?>() || type == typeOf<Boolean>()) {
            popBoolean(Boolean)
        } else if (type == typeOf<Int?>() || type == typeOf<Int>()) {
            popInt(Int)
        } else if (type == typeOf<Float?>() || type == typeOf<Float>()) {
            popFloat(Float)
        } else if (type == typeOf<String?>() || type == typeOf<String>()) {
            popString(String)
        } else if (type == typeOf<Table?>() || type == typeOf<Table>()) {
            Table.pop()
        } else if (type == typeOf<Value?>() || type == typeOf<Value>()) {
            Value.pop()
        } else if (type.classifier == typeOf<Long?>().classifier) {
            // Longs are read through checkint and widened.
            popInt(Int).toLong()
        } else if (type.classifier == typeOf<CharSequence?>().classifier) {
            popString(String)
        } else {
            throw IllegalStateException("cannot pop: $type")
        }
        return value as T
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> popAs(type: Class<T>): T? {
        // Void or Unit discards the result and returns null; nil is popped and also returns null.
        if (type == Void::class.java || type == Unit::class.java || isNil()) {
            popUnit(Unit); return null
        }
        return when (type) {
            java.lang.Boolean::class.java, java.lang.Boolean.TYPE -> popBoolean(Boolean)
            Integer::class.java, Integer.TYPE -> popInt(Int)
            java.lang.Long::class.java, java.lang.Long.TYPE -> popInt(Int).toLong()
            java.lang.Float::class.java, java.lang.Float.TYPE -> popFloat(Float)
            String::class.java, CharSequence::class.java -> popString(String)
            Table::class.java -> Table.pop()
            Value::class.java -> Value.pop()
            else -> throw IllegalStateException("cannot pop: $type")
        } as T
    }

    @PublishedApi
    internal fun push(value: LuaValue) { stack.add(value) }

    /**
     * Removes the top value and throws on an empty stack.
     */
    fun popValue(): LuaValue = stack.removeAt(stack.size - 1)
    /**
     * Peeks at the top without removing it.
     */
    fun isNil(): Boolean = stack[stack.size - 1].isnil()
    fun popUnit(unit: Unit) { popValue() }
    /**
     * The companion parameters only select the overload; the LuaJ check functions throw LuaError
     * when the value is of the wrong kind.
     */
    fun popBoolean(type: Boolean.Companion): Boolean = popValue().checkboolean()
    fun popInt(type: Int.Companion): Int = popValue().checkint()
    fun popFloat(type: Float.Companion): Float = popValue().checkdouble().toFloat()
    fun popString(type: String.Companion): String = popValue().checkjstring()

    @JvmStatic
    fun toLua(value: Any?): LuaValue = when (value) {
        null, Unit -> LuaValue.NIL
        is LuaValue -> value
        is Table -> value.lua
        is Value -> value.lua
        is Boolean -> LuaValue.valueOf(value)
        is Int -> LuaValue.valueOf(value)
        is Long -> LuaValue.valueOf(value.toDouble())
        is Number -> LuaValue.valueOf(value.toDouble())
        is CharSequence -> LuaValue.valueOf(value.toString())
        else -> CoerceJavaToLua.coerce(value)
    }

    /** Calls onChange (on the main thread) whenever the scripts signal a change, until stopObserving(owner). */
    @JvmStatic
    fun observe(owner: Any, onChange: () -> Unit) { observers[owner] = onChange }

    @JvmStatic
    fun stopObserving(owner: Any) { observers.remove(owner) }

    /**
     * This can run on the script's thread; the post moves the observers onto the main thread.
     */
    private fun changed() {
        if (notifying) return
        notifying = true
        Handler(Looper.getMainLooper()).post {
            notifying = false
            // Iterates over a copy, so an observer may call stopObserving during the loop.
            for (onChange in observers.values.toList()) onChange()
        }
    }
}
