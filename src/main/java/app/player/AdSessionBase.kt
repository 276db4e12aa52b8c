package app.player

interface AdSessionBase {
    fun getDurationMs(): Long
    fun getPaused(): Boolean
    fun getMuted(): Boolean
}
