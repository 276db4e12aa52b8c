package sdk.events

enum class LoadState {
    UNKNOWN,
    PENDING,
    REQUESTED,
    LOADED;

    fun isLoaded(): Boolean = this == LOADED

    object Parser {
        /** The state of that name, case ignored; UNKNOWN for any other name. */
        @JvmStatic
        fun fromName(name: String?): LoadState =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: UNKNOWN

        /** A LoadState as it is, a String by its name, null as UNKNOWN; anything else is refused. */
        @JvmStatic
        fun fromValue(value: Any?): LoadState = when (value) {
            null -> UNKNOWN
            is LoadState -> value
            is String -> fromName(value)
            else -> throw IllegalArgumentException("not a load state: " + value.javaClass.name)
        }
    }
}
