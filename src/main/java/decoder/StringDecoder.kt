package decoder

/**
 * The decoder of the strings that the code hides. The hidden strings stay hidden: this build decodes
 * nothing, so every hidden string is "" at run time.
 */
object StringDecoder {
    @JvmStatic
    fun decode(data: ByteArray, key: ByteArray): String = ""
}
