// Small replacement for the MotionToast library (not served here): shows a plain Android toast
// with the title and the message at the given gravity.
package www.sanju.motiontoast

import android.app.Activity
import android.graphics.Typeface
import android.widget.Toast

enum class MotionToastStyle { SUCCESS, ERROR, INFO }

object MotionToast {
    fun createColorToast(
        context: Activity,
        title: String?,
        message: String,
        style: MotionToastStyle,
        position: Int,
        duration: Long,
        font: Typeface?
    ) {
        val toast = Toast.makeText(context, "$title\n$message",
            if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        toast.setGravity(position, 0, 0)
        toast.show()
    }
}
