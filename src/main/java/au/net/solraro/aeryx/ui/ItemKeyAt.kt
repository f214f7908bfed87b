package au.net.solraro.aeryx.ui

/**
 * Looks up the key for a given item index.
 * Maps a list index to the key of that item; an out-of-range index throws.
 */
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
