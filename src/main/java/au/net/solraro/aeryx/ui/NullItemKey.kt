package au.net.solraro.aeryx.ui

/**
 * Key function that gives every item a null key.
 */
// Default per-item content type: every item gets null.
object NullItemKey : (Any?) -> Any? {
    /**
     * Returning null for every item gives all items one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
