package sdk.events

object FlagCache {
    /** Loaded states by key, oldest first. */
    @JvmField
    val loadedFlags = LinkedHashMap<String, LoadState>()

    @JvmField
    val flagValues = HashMap<String, Boolean>()

    @JvmField
    val flagOverrides = HashMap<String, Boolean>()

    @JvmField
    val overrideCache = HashMap<String, Overrides>()

    data class Overrides(val label: String?, val primary: Boolean?, val secondary: Boolean?)

    @JvmStatic
    fun storeOverride(key: String, overrides: Overrides) {
        overrideCache[key] = overrides
    }

    /** The label of a level: its number as text. */
    @JvmStatic
    fun lookupName(level: Int): String? = level.toString()

    /** A state that is not loaded counts as LOADED while the key's flag is on (the override first). */
    @JvmStatic
    fun resolve(key: String?, type: String?, state: LoadState): LoadState {
        if (state.isLoaded() || key.isNullOrEmpty()) return state
        val flag = flagOverrides[key] ?: flagValues[key]
        return if (flag == true) LoadState.LOADED else state
    }
}
