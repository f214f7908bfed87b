package au.net.solraro.aeryx.ui

/**
 * Key function that gives every item a null key.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
