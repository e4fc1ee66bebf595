/*
 * Type for screens that can show or hide their own search.
 */
package lt.zalrovio.autopildyk.helpers

interface Searchable {
    fun toggleSearch()
}
