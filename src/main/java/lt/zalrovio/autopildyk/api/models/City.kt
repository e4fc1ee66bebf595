/*
 * Plain value holder for a city's id, name, count and distance.
 */
package lt.zalrovio.autopildyk.api.models

class City (val id: Int, val name: String, val count: Int, val distance: Double)
