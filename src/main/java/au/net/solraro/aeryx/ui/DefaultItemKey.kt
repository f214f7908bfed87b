/*
 * Function that returns a null key for every item passed in.
 */
package au.net.solraro.aeryx.ui

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
