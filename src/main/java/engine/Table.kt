/*
 * Reads entries of a wrapped LuaJ table through the Engine value stack. The typed getters push the
 * raw Lua value and pop it straight back converted, so each push is matched by one pop. The reader
 * variant leaves the pushed value for its callback to take.
 */
package engine

import org.luaj.vm2.LuaTable

/** A Lua table; lists are 1-based. */
class Table(val lua: LuaTable) {
    inline fun <reified T> get(key: String): T {
        Engine.push(lua.get(key))
        return Engine.pop<T>()
    }

    inline fun <reified T> get(index: Int): T {
        Engine.push(lua.get(index))
        return Engine.pop<T>()
    }

    fun <T> get(key: String, reader: () -> T): Any? {
        Engine.push(lua.get(key))
        return reader()
    }

    fun <T> get(type: Class<T>, key: String): T? {
        Engine.push(lua.get(key))
        return Engine.popAs(type)
    }

    fun <T> get(type: Class<T>, index: Int): T? {
        Engine.push(lua.get(index))
        return Engine.popAs(type)
    }

    fun length(): Int = lua.length()

    companion object {
        @JvmStatic
        fun pop(): Table = Table(Engine.popValue().checktable())
    }
}
