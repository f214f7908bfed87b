package au.net.solraro.aeryx.ui

/**
 * Yields null for every element, ignoring the argument entirely.
 */
object ItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(
        /**
         * the element at the given position in the list.
         */
        item: Any?
    ): Nothing? = null
}
