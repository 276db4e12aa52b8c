/*
 * Builds AdSlotInfo values that summarize an ad object. create reads the ad's fields by reflection
 * through readField and the typed readers, records presence checks in a NamedFlags, looks up a
 * weight in a JSON list and joins these results into the payload string. The typed readers turn
 * every failure into null, so a missing or mistyped field only leaves a flag false or falls back
 * to 0. Instances are value holders whose equality and hash use all four properties.
 */
package app.player

import com.miui.zeus.mimo.sdk.bean.MimoAdInfo
import com.miui.zeus.mimo.sdk.logging.IntAppender
import com.miui.zeus.mimo.sdk.touch.FieldAccess
import com.miui.zeus.mimo.sdk.util.NamedFlags
import com.xiaomi.ad.mediation.internal.DspWeight
import com.xiaomi.ad.mediation.sdk.az
import org.json.JSONArray
import decoder.StringDecoder
import java.lang.reflect.Field

/**
 * create always passes level 1; payload is empty unless given.
 */
class AdSlotInfo(val key: String, val level: Int, val index: Int, val payload: String = "") {
    companion object InfoFactory {

        // Reads a public field, else a declared one up the class hierarchy, and returns its value
        private fun readField(name: String, target: Any?): Any {
            try {
                var type: Class<*> = target!!.javaClass
                var field: Field? = null
                try {
                    // getField finds only public fields, inherited ones included; a non-public
                    // field falls through to the loop that walks up the superclasses with
                    // getDeclaredField.
                    field = type.getField(name)
                } catch (e: NoSuchFieldException) {
                    while (true) {
                        try {
                            field = FieldAccess.makeAccessible(type.getDeclaredField(name))
                            break
                        } catch (e1: NoSuchFieldException) {
                            // When the walk passes the top of the hierarchy, the original lookup
                            // failure is thrown, and the outer catch wraps it again with the
                            // target's class name.
                            type = type.superclass ?: throw RuntimeException(e)
                        }
                    }
                }
                // field is set here because each path above either assigns it or throws; a static
                // field is read whatever the target is.
                return field!!.get(target)
            } catch (e: Exception) {
                throw RuntimeException(target!!.javaClass.name, e)
            }
        }

        /**
         * Returns the value only when it is a Boolean; a missing field, a read error or another
         * type gives null.
         */
        fun readBoolean(path: String, ad: Any?): Boolean? = runCatching {
            runCatching { readField(path, ad) }
                .getOrNull()
                .let { raw ->
                    when (raw) {
                        is Boolean -> raw
                        else -> null
                    }
                }
        }.getOrNull()

        /**
         * Same pattern as readBoolean, keeping only List values.
         */
        fun readList(path: String, ad: Any?): List<*>? = runCatching {
            runCatching { readField(path, ad) }
                .getOrNull()
                .let { raw ->
                    when (raw) {
                        is List<*> -> raw
                        else -> null
                    }
                }
        }.getOrNull()

        /**
         * Same pattern as readBoolean, keeping only String values.
         */
        fun readString(path: String, ad: Any?): String? = runCatching {
            runCatching { readField(path, ad) }
                .getOrNull()
                .let { raw ->
                    when (raw) {
                        is String -> raw
                        else -> null
                    }
                }
        }.getOrNull()

        fun create(key: String, idx: Int, ad: MimoAdInfo): AdSlotInfo {
            val flagNames = mutableListOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            )
            // Nine flag names are registered, and each set call below addresses one of them by
            // name.
            val flags = NamedFlags(flagNames)
            // This flag and the one set last are always true, whatever the ad holds.
            flags.set(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
            // True only for a present, non-empty string; null and "" both give false.
            flags.set(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                !readString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad).isNullOrEmpty()
            )
            // Only a real true counts, so a null, false or non-Boolean field gives false.
            flags.set(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                readBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad) == true
            )
            // Each of these five flags is true only when its field is a non-empty list.
            flags.set(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                !readList(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad).isNullOrEmpty()
            )
            flags.set(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                !readList(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad).isNullOrEmpty()
            )
            flags.set(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                !readList(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad).isNullOrEmpty()
            )
            flags.set(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                !readList(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad).isNullOrEmpty()
            )
            flags.set(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                !readList(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad).isNullOrEmpty()
            )
            flags.set(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
            // An empty or missing weight string gives 0. Otherwise it is parsed as a JSON array
            // and passed to az.a with an empty list, and the first entry whose placementId equals
            // id supplies the weight. No match gives null, which becomes 0, and a parse error also
            // gives 0.
            val weight = runCatching {
                val weightList = readString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad)
                val id = readString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad)
                if (weightList.isNullOrEmpty()) 0 else {
                    val list = ArrayList<DspWeight>()
                    az.a(list, JSONArray(weightList))
                    list.find { it.placementId == id }?.weight
                }
            }.getOrElse { StringDecoder.decode(byteArrayOf(), byteArrayOf()); 0 } ?: 0
            // Both values keep whatever type the field holds and are 0 only when the read fails.
            val errorMsg = runCatching { readField(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad) }.getOrNull() ?: 0
            val type = runCatching { readField(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ad) }.getOrNull() ?: 0
            // Decoded labels come before the flags' mask() and count() results.
            val builder = StringBuilder()
                .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                .append(flags.mask())
                .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                .append(flags.count())
            // The builder and weight go to IntAppender.append, and errorMsg and type are then
            // added to its result to form the payload.
            val info = IntAppender.append(byteArrayOf(), byteArrayOf(), builder, weight)
                .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                .append(errorMsg)
                .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                .append(type)
                .toString()
            return AdSlotInfo(key, 1, idx, info)
        }
    }

    /**
     * Compares all four properties, so it stays consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdSlotInfo) return false

        if (key != other.key) return false
        if (level != other.level) return false
        if (index != other.index) return false
        if (payload != other.payload) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        // Folds with 31 in order key, level, index, payload: for level 1 and index 2, the result
        // is ((h*31+1)*31+2)*31+p with Int wraparound.
        result = 31 * result + level
        result = 31 * result + index
        result = 31 * result + payload.hashCode()
        return result
    }

    /**
     * Decoded labels sit between key, level, index and payload, and ")" closes the text.
     */
    override fun toString(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                key +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                level +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                index +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + payload + ")"
    }
}
