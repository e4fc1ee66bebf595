/*
 * Holds two private bundle-key constants that are visible only within this file.
 */
package lt.zalrovio.autopildyk.fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_LOGIN  = "param2"
