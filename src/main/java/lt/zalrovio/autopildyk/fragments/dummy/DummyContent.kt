/*
 * Builds ten placeholder items the first time the object is used. Each item is kept both in order
 * in a list and by id in a map.
 */
package lt.zalrovio.autopildyk.fragments.dummy

object DummyContent {

    val ITEMS: MutableList<DummyItem> = ArrayList()
    val ITEM_MAP: MutableMap<String, DummyItem> = HashMap()
    private val COUNT = 10

    init {
        for (i in 1..COUNT) {
            addItem(createDummyItem(i))
        }
    }

    private fun addItem(item: DummyItem) {
        ITEMS.add(item)
        // Keeping the map in step with the list makes a lookup by id return the same object that
        // the list holds.
        ITEM_MAP[item.id] = item
    }

    private fun createDummyItem(position: Int): DummyItem {
        // Position 3 gives id "3", content "Item 3" and details with three extra lines.
        return DummyItem(position.toString(), "Item $position", makeDetails(position))
    }

    private fun makeDetails(position: Int): String {
        val builder = StringBuilder()
        builder.append("Details about Item: ")
        builder.append(position)
        // One detail line per position number
        for (i in 0 until position) {
            builder.append("\nMore details information here.")
        }
        return builder.toString()
    }

    data class DummyItem(val id: String, val content: String, val details: String) {
        /**
         * Printing an item shows only its content, such as "Item 3".
         */
        override fun toString(): String = content
    }
}
