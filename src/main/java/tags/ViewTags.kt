package tags

object ViewTags {
    /** A View tag key; View.setTag(int, Object) takes only keys in the application id range. */
    const val bridgeKey: Int = 0x7f0a0001
}
