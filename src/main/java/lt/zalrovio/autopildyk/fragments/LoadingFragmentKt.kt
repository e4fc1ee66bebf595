@file:JvmName("LoadingFragmentKt")

package lt.zalrovio.autopildyk.fragments

/**
 * A file-private bundle key for a description, visible only within this file.
 */
private const val ARG_DESCRIPTION = "description"
