package au.net.solraro.aeryx.ui

/**
 * Returns null for any item.
 */
private object NullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets a null key.
     */
    override fun invoke(index: Any?): Nothing? = null
}
