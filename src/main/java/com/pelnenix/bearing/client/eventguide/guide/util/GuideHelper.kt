package com.pelnenix.bearing.client.eventguide.guide.util

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

object GuideHelper {

    @JvmStatic
    fun exchangeChildFragmentByTag(childFragmentManager: FragmentManager, fragment: Fragment, tag: String, containerID: Int) {
        // If the instance already registered under this tag is passed again, nothing happens, so
        // no transaction or fade animation runs.
        if (fragment === childFragmentManager.findFragmentByTag(tag))
            return

        val ft = childFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        // replace clears whatever fragments sit in the container before adding the new one; add is
        // used when no fragment has the tag yet.
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            ft.replace(containerID, fragment, tag)
        } else {
            ft.add(containerID, fragment, tag)
        }

        // Don't add the event to the Back stack

        ft.commit()
        // Runs the commit immediately, so a later findFragmentByTag call already sees the new
        // fragment.
        childFragmentManager.executePendingTransactions()
    }

    /*
     * A first tap longer than 500 ms resets the gesture.
     * A short first tap followed by a second touch, held until the total press time
     * exceeds five seconds, navigates to the diagnostics page.
     * Any other second tap resets the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun addDiagnosticTool(toolbar: Toolbar) {
        toolbar.setOnTouchListener(object : View.OnTouchListener {

            private var tapStarted: Long = -1
            private var tapCount: Int = 0
            private var duration: Long = 0

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    // Consuming DOWN is what makes the toolbar deliver the matching UP to this
                    // listener.
                    MotionEvent.ACTION_DOWN -> {
                        tapStarted = System.currentTimeMillis()
                        tapCount += 1
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        // duration sums both presses. For example, a 200 ms first tap plus a 4900
                        // ms second press gives 5100, which passes the 5000 check; a 3000 ms
                        // second press gives 3200 and resets.
                        duration += System.currentTimeMillis() - tapStarted

                        if (tapCount == 1 && duration > 500) {
                            reset()
                        } else if (tapCount == 2 && duration > 5000) {
                            // Diagnostics
                            reset()
                            val intentBuilder = IntentBuilder()
                            v.context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(v.context, "nx://debug"))
                        } else if (tapCount >= 2) {
                            reset()
                        }
                        return true
                    }
                    else -> {
                        return false // Leave other events to other handlers
                    }
                }
            }

            fun reset() {
                tapStarted = -1
                tapCount = 0
                duration = 0
            }
        })
    }

}
