/*
 * Pairs a time label with a selection flag that is false by default.
 */
package com.dev.timesup.model

data class TimeSlotModel(
    var time: String,
    var isSelected: Boolean = false
)
