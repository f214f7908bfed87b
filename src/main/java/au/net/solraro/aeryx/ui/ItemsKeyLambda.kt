package au.net.solraro.aeryx.ui

/**
 * Maps an index to its element's key, which must be non-null.
 */
class ItemsKeyLambda<T>(
    private val key: (
        /**
         * the element at the given position in the list.
         */
        T
    ) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
