package engine

import org.luaj.vm2.LuaValue

/** Any Lua value, handed back to the engine as it is. */
class Value(val lua: LuaValue) {
    companion object {
        @JvmStatic
        fun pop(): Value = Value(Engine.popValue())
    }
}
