package au.net.solraro.aeryx.ui

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
  override operator fun invoke(p1: Int): Any? {
    // The index must be within items; the returned type may be null.
    return contentType(items[p1])
  }
}
