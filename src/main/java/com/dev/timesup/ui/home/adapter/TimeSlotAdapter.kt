/*
 * Shows selectable time slots in a RecyclerView, each labelled with its minutes. The host sets
 * timeList, and assigning it passes the old and new lists to autoNotify. A tap changes the
 * selection in place inside the shared TimeSlotModel objects, redraws every row, then reports the
 * slot through TimeSlotListener.
 */
package com.dev.timesup.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dev.timesup.R
import com.dev.timesup.databinding.AdapterTimeSlotBinding
import com.dev.timesup.model.TimeSlotModel
import com.dev.timesup.utils.AutoUpdatableAdapter
import com.dev.timesup.utils.setSafeOnClickListener
import kotlin.properties.Delegates

class TimeSlotAdapter(
    private val context: Context,
    private val listener: TimeSlotListener
) : RecyclerView.Adapter<TimeSlotAdapter.TimeSlotHolder>(), AutoUpdatableAdapter {
    /**
     * Only reassignment triggers autoNotify; the in-place selection changes made on click bypass
     * it.
     */
    var timeList: List<TimeSlotModel> by Delegates.observable(emptyList()) { _, oldList, newList ->
        autoNotify(oldList, newList) { o, n -> o == n }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeSlotHolder {
        return TimeSlotHolder(
            AdapterTimeSlotBinding.inflate(
                LayoutInflater.from(context), parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return timeList.size
    }

    override fun onBindViewHolder(holder: TimeSlotHolder, position: Int) {
        val timeSlot = timeList[position]

        holder.binding.apply {
            // For a slot with time 15 the label reads "15 Min".
            timeTV.text = "${timeSlot.time} Min"
            timeTV.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (timeSlot.isSelected) R.color.white
                    else R.color.colorPrimary
                )
            )

            root.background = ContextCompat.getDrawable(
                context,
                if (timeSlot.isSelected) R.drawable.select_time_bg
                else R.drawable.unselect_time_bg
            )

            holder.itemView.setSafeOnClickListener {
                // All slots are cleared first, so the toggle always ends true. With 10 selected,
                // tapping 15 leaves only 15 selected, and tapping 10 again keeps it selected.
                timeList.forEach { it.isSelected = false }
                timeSlot.isSelected = !timeSlot.isSelected
                // Needed because isSelected was changed in place, which the observable property
                // cannot see.
                notifyDataSetChanged()
                // Called after the change, so the listener gets the slot with isSelected already
                // true.
                listener.onTimeClick(position, timeSlot)
            }
        }
    }

    interface TimeSlotListener {
        fun onTimeClick(position: Int, data: TimeSlotModel)
    }

    inner class TimeSlotHolder(val binding: AdapterTimeSlotBinding) :
        RecyclerView.ViewHolder(binding.root)
}
