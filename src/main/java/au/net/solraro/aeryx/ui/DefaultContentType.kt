/*
 * Function that returns null as the content type for any item.
 */
package au.net.solraro.aeryx.ui

private object DefaultContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
