/*
 * Top-level extension and helper functions used across the app for view visibility, padding and
 * margins, keyboard control, resource lookups, dialogs and toasts, launching activities with
 * extras, Glide image loading, and date, time and age arithmetic on SimpleDateFormat and Calendar.
 * No state is shared apart from the two lazily built formatters at the top. Many helpers cast or
 * call straight into the Android framework, so their failures surface as the framework's own
 * exceptions. The three dialog builders share one order: request a titleless window, set the
 * content, style the window, let the caller's block bind views, then show. The date-conversion
 * helpers parse with one pattern and print with another, and differ in which time zone each side
 * uses and in how a failed parse is reported.
 */
package com.dev.timesup.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.dev.timesup.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewManagerFactory

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import www.sanju.motiontoast.MotionToast
import www.sanju.motiontoast.MotionToastStyle

/**
 * Built on first access and then shared by every caller; Locale.US keeps the output in ASCII
 * digits whatever the device locale. SimpleDateFormat carries mutable parse state, so using this
 * single instance from several threads at once needs outside locking.
 */
val dateFormatter by lazy {
    SimpleDateFormat("yyyy-MM-dd", Locale.US)
}

/**
 * Same lazy, shared setup as dateFormatter, printing a 24-hour clock with seconds, for example
 * 14:05:09.
 */
val timeFormatter by lazy {
    SimpleDateFormat("HH:mm:ss", Locale.US)
}


/**
 * Runs ifNotNullPath with the receiver as its receiver when it is non-null, otherwise runs
 * elsePath; both branches must yield the same R, which becomes the result.
 */
inline fun <T, R> T?.ifNotNullOrElse(ifNotNullPath: T?.() -> R, elsePath: () -> R) = if (this != null) this.ifNotNullPath() else elsePath()

/**
 * The emptiness check short-circuits, so an empty sequence returns false without running the
 * platform's email pattern, and the pattern must match the whole sequence, not just part of it.
 */
fun CharSequence.isValidEmail() = isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this)
    .matches()

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * false gives GONE, so the view stops taking layout space; setInvisible below keeps the space
 * instead.
 */
fun View.setVisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * false gives INVISIBLE, so the view is hidden but still takes its layout space.
 */
fun View.setInvisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/**
 * Returns the trimmed text of any text-showing view and an empty string for every other view, so
 * callers never get null.
 */
fun View.asString(): String {
    return when (this) {
        is EditText -> {
            text.toString().trim()
        }
        is TextView -> {
            text.toString().trim()
        }
        is AutoCompleteTextView -> {
            text.toString().trim()
        }
        else -> {
            ""
        }
    }
}

/**
 * The caller's block configures the builder before create(), so titles, messages and buttons set
 * there are in place when the dialog is shown right away.
 */
fun Context.showAlertDialog(dialogBuilder: AlertDialog.Builder.() -> Unit) {
    val builder = AlertDialog.Builder(this)
    dialogBuilder(builder)
    val dialog = builder.create()
    dialog.show()
}

/**
 * The handler gets the which value from the platform listener and the DialogInterface is dropped;
 * with the default handler a click only closes the dialog.
 */
fun AlertDialog.Builder.positiveButton(text: String, handleClick: (Int) -> Unit = {}) {
    this.setPositiveButton(text) { _, which -> handleClick(which) }
}

fun AlertDialog.Builder.negativeButton(text: String, handleClick: (Int) -> Unit = {}) {
    this.setNegativeButton(text) { _, which -> handleClick(which) }
}

/**
 * Uses this view's window token, so the view has to be attached to a window for the keyboard to be
 * hidden.
 */
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * The width is a fraction of the whole display from system resources, not of the dialog's context:
 * on a 1080 px wide screen the default 0.8 gives 864 px, while the height wraps the content. A
 * dialog without a window is left unchanged.
 */
fun Dialog.setWidth(width: Float = 0.8f) {
    val metrics = Resources.getSystem().displayMetrics
    window?.setLayout((metrics.widthPixels * width).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
}

fun Dialog.setHeightWidth(width: Float) {
    val metrics = Resources.getSystem().displayMetrics
    window?.setLayout((metrics.widthPixels * width).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
}

/**
 * attachToRoot is false: the parent only supplies layout params for the root, and the caller must
 * add the returned view itself.
 */
fun ViewGroup.inflate(layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

/**
 * Wraps the callback in a SafeClickListener and installs it as the view's click listener,
 * replacing any earlier one.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

fun Context.getStr(id: Int): String {
    return resources.getString(id)
}

/**
 * The !! turns a null drawable into a NullPointerException, unlike getDrbl below, which hands null
 * back to the caller.
 */
fun Context.getRes(id: Int): Drawable {
    return ResourcesCompat.getDrawable(resources, id, theme)!!
}

fun Context.getDrbl(id: Int): Drawable? {
    return ContextCompat.getDrawable(this, id)
}

fun Context.getClr(id: Int): Int {
    return ContextCompat.getColor(this, id)
}

fun Context.getDimen(id: Int): Float {
    return resources.getDimension(id)
}

fun Context.getFont(id: Int): Typeface? {
    return ResourcesCompat.getFont(this, id)
}

/**
 * When nothing has focus, a fresh View stands in for the missing focus, so a null currentFocus
 * does not throw.
 */
fun Activity.hideKeyboard() {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
}

/**
 * Turns each link phrase into a tappable, bold span in the primary colour, searching the checkbox
 * text in argument order. Each search starts one past the previous hit, so in "Accept Terms and
 * Privacy" Terms is found at 7 and Privacy is searched from 8, landing at 17; repeated phrases map
 * to successive occurrences.
 */
fun AppCompatCheckBox.makeLinks(context: Activity, vararg links: Pair<String, View.OnClickListener>) {
    val text = this.text
    val spannableString = SpannableString(text)
    var startIndexOfLink = -1
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(textPaint: TextPaint) {
                // Looked up on each redraw; the underline that ClickableSpan draws by default is
                // turned off.
                textPaint.color = context.getClr(R.color.colorPrimary)
                textPaint.isUnderlineText = false
            }

            // Runs on the UI thread; collapsing the selection to position 0 clears the highlight
            // left by the tap before the link's own listener runs.
            override fun onClick(view: View) {
                context.runOnUiThread {
                    Selection.setSelection((view as AppCompatCheckBox).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
        }
        // A missing phrase sets the index back to -1, so the search for the next link restarts at
        // the beginning of the text.
        startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
        if (startIndexOfLink != -1) {
            spannableString.setSpan(
                clickableSpan,
                startIndexOfLink,
                startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndexOfLink,
                startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
    }
    // ClickableSpan only receives taps when the view has a LinkMovementMethod, and the SPANNABLE
    // buffer type keeps the spans attached to the text that is set.
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString, TextView.BufferType.SPANNABLE)
}

/**
 * Each side defaults to the current padding, so callers name only the sides to change:
 * updatePadding(top = 16) leaves the other three as they are.
 */
fun View.updatePadding(
    left: Int = this.paddingLeft,
    top: Int = this.paddingTop,
    right: Int = this.paddingRight,
    bottom: Int = this.paddingBottom
) {
    this.setPadding(left, top, right, bottom)
}

/**
 * Multiplies by the display density and truncates: 10 dp at density 2.75 is 27.5, which becomes 27
 * px.
 */
fun Context.pxFromDp(dp: Float): Int {
    return (dp * this.resources.displayMetrics.density).toInt()
}

/**
 * The reified cast throws ClassCastException when the view's params are not a T; reassigning
 * layoutParams afterwards makes the view lay itself out again with the edited values.
 */
private inline fun <reified T : ViewGroup.LayoutParams> View.updateLayoutParamsTyped(block: T.() -> Unit) {
    val params = layoutParams as T
    block(params)
    layoutParams = params
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun View.snackBar(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

/**
 * The cast throws ClassCastException when the parent's layout params carry no margins; reassigning
 * the same object to layoutParams requests a new layout, without which the edited margin may not
 * show.
 */
fun View.setMarginBottom(value: Int) {
    (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
        bottomMargin = value
        this@setMarginBottom.layoutParams = this
    }

}

/**
 * Same cast and reassignment as setMarginBottom, applied to the top margin.
 */
fun View.setMarginTop(value: Int) {
    (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
        topMargin = value
        this@setMarginTop.layoutParams = this
    }
}

/**
 * Locale.ENGLISH fixes number formatting in the pattern whatever the device locale; a pattern
 * asking for more arguments than given throws MissingFormatArgumentException.
 */
fun Context.formatString(id: Int, str1: String, str2: String): String {
    return String.format(Locale.ENGLISH, this.getStr(id), str1, str2)
}

fun Context.formatString(id: Int, str: String): String {
    return String.format(Locale.ENGLISH, this.getStr(id), str)
}

fun getDeviceID(context: Activity): String {
    return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}

/**
 * Start a new activity
 * **/
/*** @param isFinish 1 to finish and clear all history,
 * 0 to only call finish() without clear history,
 * any other value keeps the current activity
 * @param requestCode when set, the activity is started for a result
 * **/
inline fun <reified T : Activity> Context.start(
    isFinish: String = "2",
    vararg params: Pair<String, Any>,
    requestCode: Int? = null
) {
    // The receiver is cast to Activity, so calling this from any other Context throws
    // ClassCastException before anything is started.
    val activity = this as Activity

    val intent = Intent(this, T::class.java)

    for (param in params) {
        val name = param.first
        val value = param.second
        // Branch order matters: Int, String, Double, Float and Boolean are also Serializable, so
        // testing them first keeps them on their own putExtra overloads. Any other type throws
        // IllegalArgumentException before the activity is started.
        when (value) {
            is Int -> intent.putExtra(name, value)
            is String -> intent.putExtra(name, value)
            is Double -> intent.putExtra(name, value)
            is Float -> intent.putExtra(name, value)
            is Boolean -> intent.putExtra(name, value)
            is Serializable -> intent.putExtra(name, value)
            is Parcelable -> intent.putExtra(name, value)
            else -> throw IllegalArgumentException(
                "Wrong param type!"
            )
        }
    }

    // With "1" the new activity starts in a fresh task and every activity of the old task is
    // cleared.
    if (isFinish == "1")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    // A non-null requestCode routes the result back to this activity's onActivityResult; otherwise
    // a plain start is used.
    if (requestCode != null)
        activity.startActivityForResult(intent, requestCode)
    else
        this.startActivity(intent)

    // finish() runs after the start call, so the new activity is already requested when this one
    // closes; "2" or any other value keeps it open.
    if (isFinish == "0" || isFinish == "1")
        activity.finish()
}

/**
 * Builds the same intent as start, with the same extras rules and flags, but returns it unstarted
 * for the caller to launch. The finish for "0" and "1" happens here, before the caller receives
 * the intent.
 */
inline fun <reified T : Activity> Context.startLaunchIntent(isFinish: String = "2", vararg params: Pair<String, Any>): Intent {
    val activity = this as Activity

    val intent = Intent(this, T::class.java)

    for (param in params) {
        val name = param.first
        val value = param.second
        when (value) {
            is Int -> intent.putExtra(name, value)
            is String -> intent.putExtra(name, value)
            is Double -> intent.putExtra(name, value)
            is Float -> intent.putExtra(name, value)
            is Boolean -> intent.putExtra(name, value)
            is Serializable -> intent.putExtra(name, value)
            is Parcelable -> intent.putExtra(name, value)
            else -> throw IllegalArgumentException(
                "Wrong param type!"
            )
        }
    }

    if (isFinish == "1")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    if (isFinish == "0" || isFinish == "1")
        activity.finish()
    return intent
}

/**
 * requestWindowFeature has to come before setContentView, or the platform throws because content
 * was already added. The transparent background lets the layout's own shape show, and
 * setCancelable(false) means back presses and outside taps do not close it, so the caller's block
 * must provide a way to dismiss.
 */
fun Context.commonDialog(layoutResourceId: Int, dialogBuilder: Dialog.() -> Unit) {
    val mDialog = Dialog(this)
    mDialog.apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setContentView(layoutResourceId)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setWidth(0.9f)
        // The caller's block runs before show, so views found in it are bound and their listeners
        // set when the dialog appears.
        dialogBuilder(mDialog)
        mDialog.dismiss()
        if (!mDialog.isShowing)
            mDialog.show()
    }
}

/**
 * Same order as commonDialog, but the window fills the screen in both directions on a white
 * background instead of taking 90% of the width.
 */
fun Context.fullScreenDialog(layoutResourceId: Int, dialogBuilder: Dialog.() -> Unit) {
    val mDialog = Dialog(this)
    mDialog.apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setContentView(layoutResourceId)
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        mDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialogBuilder(mDialog)
        mDialog.dismiss()
        if (!mDialog.isShowing)
            mDialog.show()
    }
}

/**
 * Picks the toast style from a string code: "1" success, "2" error, "3" information with different
 * numeric arguments, and any other value falls back to the error style. Every branch uses the same
 * font and the given activity as host.
 */
fun showToasty(context: Activity, msg: String, type: String) {
    when (type) {
        "1" -> {
            MotionToast.createColorToast(context, "Success", msg, MotionToastStyle.SUCCESS, 80, 2000,
                ResourcesCompat.getFont(context, R.font.poppins_medium))
        }
        "2" -> {
            MotionToast.createColorToast(context, "Error", msg, MotionToastStyle.ERROR, 80, 2000,
                ResourcesCompat.getFont(context, R.font.poppins_medium))
        }
        "3" -> {
            MotionToast.createColorToast(context, "Information", msg, MotionToastStyle.INFO, 50, 5000,
                ResourcesCompat.getFont(context, R.font.poppins_medium))
        }
        else -> {
            MotionToast.createColorToast(context, "Error", msg, MotionToastStyle.ERROR, 80, 2000,
                ResourcesCompat.getFont(context, R.font.poppins_medium))
        }
    }

}

/**
 * The receiver must be an Activity; Color.parseColor accepts forms like #RRGGBB or #AARRGGBB and
 * throws IllegalArgumentException for unknown strings.
 */
fun Context.changeStatusBarColor(color: String) {
    val window = (this as Activity).window
    window.statusBarColor = Color.parseColor(color)
}

fun Context.changeStatusBarColorLight(color: String) {
    val window = (this as Activity).window
    window.statusBarColor = Color.parseColor(color)

    // Light status bar icons
    val decorView = window.decorView
    // Assigning replaces the whole systemUiVisibility value, so this also clears the
    // light-status-bar flag and any other flag set before.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

fun Context.changeStatusBarColorDark(color: String) {
    val window = (this as Activity).window
    window.statusBarColor = Color.parseColor(color)

    // Dark status bar icons
    val decorView = window.decorView
    // Replaces every other system UI flag with only the light-status-bar one, which draws dark
    // icons on a light bar.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
}

fun <T> ImageView.loadImage(
    path: T,
    placeHolder: Int
) {
    // The same drawable shows while loading and on failure; path can be anything Glide's load
    // accepts, such as a URL string, Uri, File or resource id.
    Glide.with(this.context).load(path)
        .placeholder(placeHolder)
        .error(placeHolder)
        .into(this)
}

fun <T> ImageView.setImageUrl(path: T) {
    // A spinning progress ring is the placeholder, and start() is needed or it is drawn frozen; no
    // error drawable is set.
    val circularProgressDrawable = CircularProgressDrawable(context)
    circularProgressDrawable.strokeWidth = 5f
    circularProgressDrawable.centerRadius = 30f
    circularProgressDrawable.start()

    Glide.with(this.context).load(path).placeholder(circularProgressDrawable).into(this)
}

/**
 * Inserts the name into the query of an avatar-service URL beside fixed colour parameters.
 */
fun getImageAvatar(name: String): String {
    return "https://ui-avatars.com/api/?name=$name&background=34095F&color=fff"
}

/**
 * Reparses dateStr from one pattern into another in the default locale and time zone. A failed
 * parse returns the input unchanged; a null dateStr becomes the text "null", fails to parse and
 * returns null. A null pattern makes SimpleDateFormat throw NullPointerException.
 */
fun Context.getFormatedDate(dateStr: String?, strReadFormat: String?, strWriteFormat: String?): String? {
    val readFormat = SimpleDateFormat(strReadFormat, Locale.getDefault())
    val writeFormat = SimpleDateFormat(strWriteFormat, Locale.getDefault())

    var date: Date? = null
    try {
        date = readFormat.parse(dateStr.toString())
    } catch (e: ParseException) {
        // Unparseable input is returned unchanged
    }

    return if (date != null) writeFormat.format(date) else dateStr
}

/**
 * Focus is requested first because showSoftInput expects the view that currently holds focus;
 * SHOW_IMPLICIT lets the system decline.
 */
fun View.showKeyboard() {
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * SRC_IN replaces the colour of every drawn pixel while keeping its alpha, which tints a
 * single-colour icon.
 */
fun AppCompatImageView.setColor(context: Context, colorResID: Int) {
    setColorFilter(ContextCompat.getColor(context, colorResID), PorterDuff.Mode.SRC_IN)
}

/**
 * The isShowing check makes repeated calls no-ops.
 */
fun CustomProgressDialog.showProgressDialog() {
    if (!this.isShowing) {
        this.show()
    }
}

/**
 * The isShowing check makes repeated calls no-ops.
 */
fun CustomProgressDialog.dismissProgressDialog() {
    if (this.isShowing) {
        this.dismiss()
    }
}

/**
 * From API 33 the typed getter is used; older versions fall back to the untyped getter, where as?
 * turns a value of the wrong type into null instead of a ClassCastException.
 */
inline fun <reified T : Serializable> Bundle.serializable(key: String): T? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getSerializable(key, T::class.java)
    else                                                   -> @Suppress("DEPRECATION") getSerializable(key) as? T
}

/**
 * Intent-extras version of the Bundle helper above, with the same API 33 split.
 */
inline fun <reified T : Serializable> Intent.serializable(key: String): T? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getSerializableExtra(key, T::class.java)
    else                                                   -> @Suppress("DEPRECATION") getSerializableExtra(key) as? T
}

/**
 * Splits milliseconds into clock fields, wrapping hours at 24: 3,725,000 ms gives 01:02:05,
 * 125,000 ms gives 02:05 because a zero hour is dropped, and 90,000,000 ms (25 h) shows as
 * 01:00:00.
 */
fun convertMillieToHMmSs(millie: Long): String {
    val seconds = millie / 1000 % 60
    val minutes = millie / (1000 * 60) % 60
    val hours = millie / (1000 * 60 * 60) % 24
    return if (hours > 0) {
        String.format("%02d:%02d:%02d", hours, minutes, seconds)
    } else String.format("%02d:%02d", minutes, seconds)
}

/**
 * OR-ing keeps the other paint flags already set on the view.
 */
fun TextView.underline() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

/**
 * Works like the checkbox makeLinks but takes colour and font from the caller, adds no bold span,
 * and handles taps only when isClick is true; with false the phrases are styled but tapping them
 * does nothing.
 */
fun AppCompatTextView.makeLinks(color: Int, font: Typeface?, isClick: Boolean = false, vararg links: Pair<String, View.OnClickListener>) {
    val text = this.text
    val spannableString = SpannableString(text)
    var startIndexOfLink = -1
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.color = color
                textPaint.isUnderlineText = false
                textPaint.typeface = font
            }

            override fun onClick(view: View) {
                if (isClick) {
                    Selection.setSelection((view as AppCompatTextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
        }
        // Same forward search as the checkbox version: each phrase is looked for after the
        // previous hit, and a miss restarts the next search at 0.
        startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
        if (startIndexOfLink != -1) {
            spannableString.setSpan(
                clickableSpan,
                startIndexOfLink,
                startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        }
    }
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString, TextView.BufferType.SPANNABLE)
}

/**
 * Same window setup as commonDialog, showing the dialog directly once the caller's block has run.
 */
fun Context.showDialog(layoutResourceId: Int, dialogBuilder: Dialog.() -> Unit) {
    val mDialog = Dialog(this)
    mDialog.apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setContentView(layoutResourceId)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setWidth(0.9f)
        dialogBuilder(mDialog)
        mDialog.show()
    }
}

/**
 * Reverse-geocodes to the first address line of at most one result, synchronously on the calling
 * thread. Any exception, including an empty or null result list, is printed and yields an empty
 * string.
 */
fun getLocation(context: Activity, currentLatitude: Double, currentLongitude: Double): String {
    var output: String = ""
    try {
        val geocoder: Geocoder = Geocoder(context, Locale.getDefault())
        val addresses: List<Address> = geocoder.getFromLocation(currentLatitude, currentLongitude, 1)!!
        output = addresses[0].getAddressLine(0)
    } catch (exception: Exception) {
        exception.printStackTrace()
    }
    return output
}

/**
 * Reads inputDate in the device's time zone and prints it in UTC: 10:00 in a UTC+5:30 zone becomes
 * 04:30. A failed parse returns the text "null" instead of throwing.
 */
fun changeLocalToUtc(inputDate: String, inputFormat: String, outputFormat: String): String {
    var outputDate: String? = null
    val inFormat: SimpleDateFormat = SimpleDateFormat(
        inputFormat,
        Locale.getDefault()
    )
    inFormat.timeZone = TimeZone.getDefault()
    val outFormat: SimpleDateFormat = SimpleDateFormat(outputFormat)
    outFormat.timeZone = TimeZone.getTimeZone("UTC")
    try {
        val date: Date = inFormat.parse(inputDate)!!
        outputDate = outFormat.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return "$outputDate"
}

/**
 * Changes only the pattern, with the default time zone on both sides, so the instant is not
 * shifted; a failed parse returns the text "null".
 */
fun changeDateFormat(inputDate: String, inputFormat: String, outputFormat: String): String {
    var outputDate: String? = null
    val inFormat: SimpleDateFormat = SimpleDateFormat(inputFormat)
    val outFormat: SimpleDateFormat = SimpleDateFormat(outputFormat)
    try {
        val date: Date = inFormat.parse(inputDate)!!
        outputDate = outFormat.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return "$outputDate"
}

/**
 * Reads inputDate as UTC and prints it in the default time zone, the reverse of changeLocalToUtc:
 * 04:30 UTC becomes 10:00 in a UTC+5:30 zone. A failed parse returns "null".
 */
fun changeDateFormatUTCtoLocal(inputDate: String, inputFormat: String, outputFormat: String): String {
    var outputDate: String? = null
    val inFormat: SimpleDateFormat = SimpleDateFormat(inputFormat)
    inFormat.timeZone = TimeZone.getTimeZone("UTC")
    val outFormat: SimpleDateFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
    try {
        val date: Date = inFormat.parse(inputDate)!!
        outputDate = outFormat.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return "$outputDate"
}

/**
 * The local variable is the caller's own Calendar, so the caller's object moves by days as well; a
 * negative days moves it back. The result is printed as day-month-year with dashes.
 */
fun getFutureDateFromSelectedDate(selectedDate: Calendar, days: Int): String {
    val calendar = selectedDate

    calendar.add(Calendar.DATE, days)
    val sdf = SimpleDateFormat("dd-MM-yyyy")
    return sdf.format(calendar.time)
}

/**
 * Parses the server timestamp as UTC and returns the Date. A null or unparseable input is printed,
 * leaves date null, and the final !! throws NullPointerException.
 */
fun stringDateConvertToUtcDateAndReturnDateFormat(serverDate: String?): Date {

    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.getDefault())

    format.timeZone = TimeZone.getTimeZone("UTC")
    var date: Date? = null
    try {
        // The pattern's letter count is ignored in parsing: the fraction is cut to milliseconds.
        date = format.parse(serverDate?.replace(Regex("(\\.\\d{3})\\d+Z$"), "$1Z"))
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
    return date!!
}

/**
 * birthMonth is 1-based and shifted to Calendar's 0-based index. Only the largest non-zero unit is
 * reported, so 5 years and 5 months returns "5 years"; when neither months nor days is negative
 * the plain differences are used.
 */
fun calculateAge(birthYear: Int, birthMonth: Int, birthDay: Int): String {
    val birthDate = Calendar.getInstance()
    val today = Calendar.getInstance()

    birthDate.set(birthYear, birthMonth - 1, birthDay)

    var years = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR)
    var months = today.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH)
    var days = today.get(Calendar.DAY_OF_MONTH) - birthDate.get(Calendar.DAY_OF_MONTH)

    // Example: birth month index 8 on the 20th, today month index 2 on the 10th. months = 12 - 8 +
    // 2 - 1 = 5, days = 30 (days in the birth month) - 20 + 10 = 20, and years drops by one.
    if (months < 0 || days < 0) {
        // Handle cases where the birth date hasn't occurred yet this year or this month
        if (months <= 0) years--
        if (today.get(Calendar.MONTH) <= birthDate.get(Calendar.MONTH)) {
            months = 12 - birthDate.get(Calendar.MONTH) + today.get(Calendar.MONTH)
        } else {
            months = today.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH)
        }

        if (today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH)) {
            months--
            days = birthDate.getActualMaximum(Calendar.DAY_OF_MONTH) - birthDate.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH)
        } else {
            days = today.get(Calendar.DAY_OF_MONTH) - birthDate.get(Calendar.DAY_OF_MONTH)
        }
    }

    // Create a string representation of the age
    if (years > 0) {
        // Counts have no singular form, so one year reads "1 years".
        return "$years years"
    } else if (months > 0) {
        return "$months months"
    }
    return "$days days"
}

/**
 * Null and empty both show a dash; otherwise value and suffix are joined by a space, so with the
 * default empty suffix the text ends in a space.
 */
fun TextView.setTextOrDash(value: String?, suffix: String = "") {
    text = if (!value.isNullOrEmpty()) "$value $suffix" else "-"
}

/**
 * Only the day of month changes, so both ends keep the current time of day. The clones are needed
 * because the same calendar is moved again; without them both pair elements would be one object at
 * the month's end.
 */
fun getCurrentMonthStartAndEndDate(): Pair<Calendar, Calendar> {
    val calendar = Calendar.getInstance()

    // Set the calendar to the beginning of the current month
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    val startOfMonth = calendar.clone() as Calendar

    // Set the calendar to the end of the current month
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
    val endOfMonth = calendar.clone() as Calendar

    return Pair(startOfMonth, endOfMonth)
}

/**
 * selectedMonth is 1-based: 2 becomes index 1, and getActualMaximum gives an end day of 28 or 29.
 * Time of day stays the current time, as in getCurrentMonthStartAndEndDate.
 */
fun getStartAndEndDateOfMonth(selectedYear: Int, selectedMonth: Int): Pair<Calendar, Calendar> {
    val calendar = Calendar.getInstance()

    // Set the calendar to the beginning of the selected month and year
    calendar.set(selectedYear, selectedMonth - 1, 1)
    val startOfMonth = calendar.clone() as Calendar

    // Set the calendar to the end of the selected month and year
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
    val endOfMonth = calendar.clone() as Calendar

    return Pair(startOfMonth, endOfMonth)
}

/**
 * Lists every date from startDate to endDate inclusive, one per day, as yyyy-MM-dd. An end before
 * the start gives an empty list, equal dates give one entry, and text the pattern cannot read
 * makes parse throw ParseException.
 */
@SuppressLint("SimpleDateFormat")
fun getDatesBetween(startDate: String, endDate: String): List<String> {
    // Parse the input dates
    val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val start = inputFormat.parse(startDate)
    val end = inputFormat.parse(endDate)

    val calendar = Calendar.getInstance()
    calendar.time = start

    val dateList = mutableListOf<String>()

    // Both bounds parse to midnight, so after(end) stops the loop right after the end date has
    // been added.
    while (!calendar.time.after(end)) {
        // Format each date in the list as "yyyy-MM-dd"
        val formattedDate = inputFormat.format(calendar.time)
        dateList.add(formattedDate)

        // Move to the next day
        calendar.add(Calendar.DAY_OF_MONTH, 1)
    }

    return dateList
}

/**
 * Matches by fully qualified class name over every running service the manager reports, returning
 * at the first hit.
 */
fun Context.isMyServiceRunning(serviceClass: Class<*>): Boolean {
    val manager = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)

    manager.getRunningServices(Integer.MAX_VALUE).forEach {
        if (serviceClass.name == it.service.className) {
            return true
        }
    }
    return false
}

/**
 * Unlike convertMillieToHMmSs, hours are neither wrapped nor dropped: 3725 gives 01:02:05 and
 * 90000 gives 25:00:00.
 */
fun formatTime(second: Int): String {
    var remainingSeconds = second

    val hours = second / 3600
    remainingSeconds %= 3600

    val minutes = remainingSeconds / 60
    remainingSeconds %= 60

    return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds)
}

/**
 * Kills the first running process whose name equals the package name, which is the app's default
 * process, then stops looking.
 */
fun killApp(context: Context) {
    val activityManager = context.getSystemService(AppCompatActivity.ACTIVITY_SERVICE) as ActivityManager
    val packageName = context.packageName

    for (process in activityManager.runningAppProcesses) {
        if (process.processName.equals(packageName)) {
            android.os.Process.killProcess(process.pid)
            break
        }
    }
}

/**
 * Parses with a java.text pattern and copies the resulting instant into an ICU Calendar; text not
 * matching the pattern makes parse throw ParseException.
 */
fun String.toCalendar(): android.icu.util.Calendar {
    val calendar = android.icu.util.Calendar.getInstance()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) // Adjust the format as per your date string format
    val date = dateFormat.parse(this)!!
    calendar.time = date
    return calendar
}

/**
 * Positive when this calendar is later than other; integer division truncates toward zero, so 90
 * seconds gives 1 and -90 seconds gives -1.
 */
fun android.icu.util.Calendar.differenceInMinutes(other: android.icu.util.Calendar): Int {
    val diffInMillis = this.timeInMillis - other.timeInMillis
    return (diffInMillis / (60 * 1000)).toInt() // Convert millis to minutes
}

/**
 * Two steps: request a ReviewInfo, then launch the flow against this activity. onFailure sees only
 * a failed request; the launch ends in onComplete whatever its outcome, and a failed request with
 * no exception calls neither callback.
 */
fun Activity.launchInAppReview(onComplete: (() -> Unit)? = null, onFailure: (Exception) -> Unit) {
    val manager = ReviewManagerFactory.create(this)

    manager.requestReviewFlow().addOnCompleteListener { task ->
        if (task.isSuccessful) {
            // We got the ReviewInfo object
            val reviewInfo = task.result

            val flow = manager.launchReviewFlow(this@launchInAppReview, reviewInfo)
            flow.addOnCompleteListener {
                // The flow has finished. The API doesn't indicate whether the user reviewed or not, or even whether the review dialog was shown. Thus, no matter the result, we continue our app flow.
                onComplete?.invoke()
            }
        } else {
            task.exception?.let { onFailure(it) }
        }
    }
}
