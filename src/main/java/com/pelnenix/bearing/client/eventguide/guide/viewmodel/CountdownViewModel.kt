/*
 * Counts down to an optional start date once per second and publishes the remaining days, hours,
 * minutes and seconds as bindable strings with plural labels. The constructor starts the timer
 * when a date is given, and the inner timer rewrites every field on each tick. stopTimer cancels
 * the countdown, and a later startTimer call recomputes the remaining time from the current clock.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.os.CountDownTimer
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import java.util.Date
import java.util.concurrent.TimeUnit

class CountdownViewModel(date: Date?) : BaseObservable() {
    @get:Bindable
    var days = ""
        private set
    @get:Bindable
    var hours = ""
        private set
    @get:Bindable
    var minutes = ""
        private set
    @get:Bindable
    var seconds = ""
        private set
    @get:Bindable
    var daysLabel = ""
        private set
    @get:Bindable
    var hoursLabel = ""
        private set
    @get:Bindable
    var minutesLabel = ""
        private set
    @get:Bindable
    var secondsLabel = ""
        private set

    private var timer: MyCountDownTimer? = null
    private var startDate: Date? = null
    /**
     * The value is -1 when the countdown has finished; otherwise it holds the last computed
     * remaining milliseconds.
     */
    private var millisUntilStart: Long = -1

    init {
        if (date != null) {
            startDate = date
            startTimer()
        }
    }

    fun startTimer() {
        // Checking for an existing timer keeps repeated calls from starting a second countdown.
        if (startDate != null && timer == null) {
            val now = System.currentTimeMillis()
            val target = startDate?.time ?: now
            millisUntilStart = target - now
            // A start date that is now or in the past starts no timer, so every field keeps its
            // empty default.
            if (millisUntilStart > 0) {
                timer = MyCountDownTimer(millisUntilStart, 1000)
                timer?.start()
            }
        }
    }

    /**
     * Clearing the reference lets a later startTimer create a fresh timer.
     */
    fun stopTimer() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            millisUntilStart = millisUntilFinished
            var remaining = millisUntilFinished
            // Each unit is taken off before the next is computed. For example, 90,061,000 ms gives
            // 1 day, leaving 3,661,000 ms, then 1 hour, leaving 61,000 ms, then 1 minute, leaving
            // 1 second.
            val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
            remaining -= TimeUnit.DAYS.toMillis(days)
            val hours = TimeUnit.MILLISECONDS.toHours(remaining)
            remaining -= TimeUnit.HOURS.toMillis(hours)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(remaining)
            remaining -= TimeUnit.MINUTES.toMillis(minutes)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(remaining)

            update(days.toInt(), hours.toInt(), minutes.toInt(), seconds.toInt())
        }

        /**
         * The countdown ends by showing all zeros and clearing the timer so that startTimer can
         * run again.
         */
        override fun onFinish() {
            timer = null
            millisUntilStart = -1
            update(0, 0, 0, 0)
        }

        private fun update(day: Int, hour: Int, minute: Int, second: Int) {
            val resources = ApplicationDelegate.getContext().resources
            days = day.toString()
            hours = hour.toString()
            minutes = minute.toString()
            seconds = second.toString()

            // getQuantityString picks the singular or plural form of each label from its count.
            daysLabel = resources.getQuantityString(R.plurals.timestamp_day, day)
            hoursLabel = resources.getQuantityString(R.plurals.timestamp_hour, hour)
            minutesLabel = resources.getQuantityString(R.plurals.timestamp_minute, minute)
            secondsLabel = resources.getQuantityString(R.plurals.timestamp_second, second)

            // One notifyChange refreshes every bindable property at once.
            notifyChange()
        }

    }

    companion object
}
