package au.net.solraro.aeryx.ui

/**
 * Looks up the key for a given item index.
 */
private class IndexedKeyAt<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * The key sees both the index and the item, so it may depend on position.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
