/*
 * Maps a list index to the content type of that item.
 */
package au.net.solraro.aeryx.ui

private class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
