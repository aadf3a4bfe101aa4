/*
 * A modal loading dialog over a dimmed, transparent-background window that cannot be dismissed by
 * back or outside taps. The helpers show or dismiss it only when that changes its state, so
 * repeated calls do nothing.
 */
package com.dev.timesup.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.dev.timesup.R

class CustomProgressDialog(context: Activity) : Dialog(context) {
    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0.6F)
    }

    @Deprecated("Deprecated in Java")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_progress)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    // To show progress dialog
    fun CustomProgressDialog.showProgressDialog() {
        if (!this.isShowing)
            this.show()
    }

    // To dismiss progress dialog
    fun CustomProgressDialog.dismissProgressDialog() {
        if (this.isShowing)
            this.dismiss()
    }
}
