package au.net.solraro.aeryx.ui

/**
 * Maps an index to its element's content type; out-of-range indices throw.
 */
class ItemsContentTypeLambda<T>(
    private val contentType: (
        /**
         * the element at the given position in the list.
         */
        T
    ) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
