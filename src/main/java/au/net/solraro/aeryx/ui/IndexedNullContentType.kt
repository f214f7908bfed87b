/*
 * Gives every index a null content type while still bounds-checking items.
 */
package au.net.solraro.aeryx.ui

private class IndexedNullContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
