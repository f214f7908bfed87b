package au.net.solraro.aeryx.ui

// Maps a list index to the key of the item at that index.
class ItemKeyLookup(private val key: (Any) -> Any, private val items: List<Any>) :
    (Int) -> Any {
  override operator fun invoke(p1: Int): Any {
    // Throws IndexOutOfBounds when the index is outside items.
    return key(items[p1])
  }
}
