/*
 * Hosts the attendee picker fragment under a toolbar and carries attendee lists in and out through
 * Intent extras. buildAttendeePickerIntent packs the immutable attendees, the selected attendees
 * and the type into extras. onCreate hands those extras to the fragment as its arguments. A back
 * press returns the fragment's selectedAttendees under the same "selectedAttendees" key with
 * RESULT_OK.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.widget.BaseToolbarActivity

import java.util.ArrayList

class AttendeePickerActivity : BaseToolbarActivity() {
    override fun specifyContentViewId() = R.layout.view_simple_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and replacing it again would discard its state.
        if (null == savedInstanceState) {
            val transaction = supportFragmentManager.beginTransaction()

            transaction.replace(R.id.container, AttendeePickerFragment().apply {
                arguments = intent.extras
            })

            transaction.commit()
        }

        showUpButton()
    }

    // Hands the current selection back to the caller as the activity result
    override fun onBackPressed() {
        val attendeePickerFragment = supportFragmentManager.findFragmentById(R.id.container) as AttendeePickerFragment?
        val intent = Intent()
        // If no picker fragment is in the container, the extra is null.
        intent.putParcelableArrayListExtra("selectedAttendees", attendeePickerFragment?.selectedAttendees)
        // The result must be set before super.onBackPressed finishes the activity.
        setResult(Activity.RESULT_OK, intent)

        super.onBackPressed()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    companion object {
        @JvmStatic
        fun buildAttendeePickerIntent(context: Context?,
                                      type: AttendeePickerViewModel.Type,
                                      immutableAttendees: Array<Attendee>,
                                      selectedAttendees: ArrayList<Attendee>): Intent {
            return Intent(context, AttendeePickerActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putParcelableArray("immutableAttendees", immutableAttendees)
                    putParcelableArrayList("selectedAttendees", selectedAttendees)
                    // The type travels as its string form, not as the enum value.
                    putString("type", type.toString())
                })
            }
        }
    }
}
