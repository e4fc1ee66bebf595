/*
 * Animates a circular progress bar between two values by setting its progress on each animation
 * frame from the interpolated time.
 */
package lt.zalrovio.autopildyk.helpers

import android.view.animation.Animation
import android.view.animation.Transformation

import com.budiyev.android.circularprogressbar.CircularProgressBar

class CircularProgressBarAnimation(
    private val progressBar: CircularProgressBar,
    private val from: Float,
    private val to: Float
) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(interpolatedTime, t)
        // With from 20, to 80 and an interpolated time of 0.5, the progress becomes 50.
        val value = from + (to - from) * interpolatedTime
        progressBar.progress = value

    }
}
