/*
 * Shared Fragment base class with no members of its own.
 */
package lt.zalrovio.autopildyk.fragments

import androidx.fragment.app.Fragment

abstract class BasicFragment: Fragment()
