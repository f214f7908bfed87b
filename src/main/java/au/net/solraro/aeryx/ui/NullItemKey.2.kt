package au.net.solraro.aeryx.ui

// Default per-item content type: every item gets null.
object NullItemKey : (Any?) -> Any? {
  /**
   * Returning null for every item gives all items one shared content type.
   */
  override operator fun invoke(it: Any?): Any? = null
}
