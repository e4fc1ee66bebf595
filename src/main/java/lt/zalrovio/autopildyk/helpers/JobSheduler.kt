/*
 * Counts seconds on a background Timer thread. Each tick passes onTick a running count of seconds
 * since startTime. Once REQUEST_DELAY ticks have passed, it calls onUpdateRequired once and stops.
 * Calling start again cancels the old timer and restarts the count.
 */
package lt.zalrovio.autopildyk.helpers

import java.util.Timer
import java.util.TimerTask

class JobSheduler(private val startTime: Long, private val onTick: (count: Int) -> (Unit), private val onUpdateRequired: () -> (Unit)) {
    var count = 0
    var timer: Timer? = null
    var timeElapsed = 0
    fun start() {
        timer?.cancel()
        timer = Timer()
        // startTime is in epoch seconds. If start runs 5 seconds after startTime, the first tick
        // reports 5.
        count = ((System.currentTimeMillis() / 1000) - startTime ).toInt()
        timeElapsed = 0
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                timeElapsed += 1
                // With REQUEST_DELAY at 20, ticks 1 to 19 call onTick and the 20th tick calls
                // onUpdateRequired.
                if (timeElapsed >= Constants.REQUEST_DELAY) {
                    onUpdateRequired()
                    this.cancel()
                    // The timer's thread ends too, as nothing else is scheduled on it.
                    timer?.cancel()
                } else {
                    onTick(count)
                    count++
                }
            }
        }, 1000, 1000)
    }

    fun cancel() {
        timer?.cancel()
        timeElapsed = Constants.REQUEST_DELAY
    }
}
