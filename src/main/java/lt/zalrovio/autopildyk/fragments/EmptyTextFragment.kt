package lt.zalrovio.autopildyk.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import lt.zalrovio.autopildyk.R

/**
 * Shows one fixed notice in the text layout, without the back-to-login arrow. The empty-state
 * screens differ only by their text.
 */
abstract class EmptyTextFragment(private val textId: Int) : BasicFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatImageView>(R.id.backToLoginArrowButton)?.visibility = View.GONE
        view.findViewById<TextView>(R.id.textTextView).setText(textId)
    }
}
