/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package au.net.solraro.aeryx.ui

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
