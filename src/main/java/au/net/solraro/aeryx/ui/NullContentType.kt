/*
 * Content-type function that ignores its argument and always returns null.
 */
package au.net.solraro.aeryx.ui

private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(contentType: Any?): Nothing? = null
}
