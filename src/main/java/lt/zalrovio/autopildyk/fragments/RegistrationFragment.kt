package lt.zalrovio.autopildyk.fragments

/**
 * These keys are file-private, so the same names can repeat in other files.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
