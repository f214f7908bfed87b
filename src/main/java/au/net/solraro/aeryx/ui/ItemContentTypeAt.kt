/*
 * Maps a list index to the content type that contentType gives its item.
 */
package au.net.solraro.aeryx.ui

private class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
