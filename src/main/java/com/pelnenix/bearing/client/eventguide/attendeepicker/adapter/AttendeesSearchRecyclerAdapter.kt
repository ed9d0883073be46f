/*
 * Shows database Cursor rows in a RecyclerView. Each row is copied into ContentValues, wrapped in
 * an Attendee, and bound through a fresh item view model, with the shared picker view model as the
 * click handler. swapCursor replaces the data source and redraws the list, and the item count
 * always follows the current cursor.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.adapter

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.databinding.AttendeesListItemBinding

class AttendeesSearchRecyclerAdapter(private var cursor: Cursor?, private val viewModel: AttendeePickerViewModel?) :
        RecyclerView.Adapter<AttendeesSearchRecyclerAdapter.ViewHolder>() {

    private var searchTerm: String? = null

    fun setSearchTerm(searchTerm: String?) {
        this.searchTerm = searchTerm
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = AttendeesListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        cursor?.let {
            // Moves the shared cursor to this adapter position so that cursorRowToContentValues
            // copies this row; every bind repositions it.
            it.moveToPosition(position)
            val cv = ContentValues()

            DatabaseUtils.cursorRowToContentValues(it, cv)
            holder.bindViewHolder(Attendee(cv), viewModel)
        }
    }

    /**
     * A null cursor gives an empty list rather than an error.
     */
    override fun getItemCount(): Int = cursor?.count ?: 0

    fun swapCursor(cursor: Cursor?) {
        this.cursor = cursor
        // Without a diff, every visible row is rebound against the new cursor.
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val binding: AttendeesListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindViewHolder(attendee: Attendee?, clickHandler: AttendeePickerViewModel?) {
            val viewModel = AttendeeListItemViewModel.newInstance(attendee)
            binding.viewModel = viewModel
            binding.clickHandler = clickHandler
            // Binds immediately so a recycled row does not briefly show the previous attendee.
            binding.executePendingBindings()
        }
    }
}
