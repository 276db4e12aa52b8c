package com.android.ads.internal

import java.lang.reflect.Modifier
import java.util.IdentityHashMap

class MimoCore {
    /**
     * Adds to [found] the String values of [obj]'s instance fields, up its class chain, and walks into the
     * other field values down to [MAX_DEPTH]; each object is visited once.
     */
    fun collectStrings(obj: Any?, depth: Int, visited: IdentityHashMap<Any, Boolean>, found: MutableList<String>) {
        if (obj == null || depth > MAX_DEPTH || visited.put(obj, true) != null) return
        var type: Class<*>? = obj.javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.type.isPrimitive) continue
                val value = runCatching { field.isAccessible = true; field.get(obj) }.getOrNull() ?: continue
                if (value is String) found.add(value) else collectStrings(value, depth + 1, visited, found)
            }
            type = type.superclass
        }
    }

    companion object {
        private const val MAX_DEPTH = 3

        @JvmField
        val instance = MimoCore()
    }
}
