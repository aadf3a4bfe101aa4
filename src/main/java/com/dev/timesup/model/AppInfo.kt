/*
 * Holds one app's name, icon, package name and a disable flag that is off by default.
 */
package com.dev.timesup.model

import android.graphics.drawable.Drawable

data class AppInfo(
    var name: String,
    var icon: Drawable,
    var packageName: String,
    var isDisable: Boolean = false
)
