/*
 * Gathers stateless helpers used across the app: date parsing and formatting with
 * SimpleDateFormat, dialogs and share intents started from a caller's Context, a device id lookup,
 * list sizing, connectivity and storage checks, and keyboard hiding. Every member lives in the
 * companion object, so callers use them without an instance. The only shared state is the mutable
 * companion fields and the preferences that setUrls and checkAndroidId write through
 * ComplexPreferences. The date helpers differ on a parse failure: some fall back to the current
 * time, one throws, and one leaves its picker unchanged.
 */
package com.jalrelix.sanj.news.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ListAdapter
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.jalrelix.sanj.news.R

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

class Global {
    companion object {
        /**
         * Log tag used by the logging calls below; it is a var, so reassigning it changes the tag
         * for every later log.
         */
        var TAG: String? = "Newsline"
        /**
         * Mutable base address held in the companion; setUrls does not change it, because setUrls
         * writes to preferences instead.
         */
        var BASE_URL = "https://newsline.example/"
        /**
         * Key string only; nothing in this file reads or writes it.
         */
        const val IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch"
        /**
         * Process-wide flag shared by every caller; it starts false in each new process.
         */
        var isTabSet = false;
        fun setUrls(context: Context?, baseUrl: String?, imageUrl: String?) {
            // Rejects a null context before any preference is touched; both URLs are then passed
            // to setPref under the keys base_url and image_url, nulls included.
            if (context == null) {
                throw NullPointerException()
            }
            val complexPreferences = ComplexPreferences(context)
            complexPreferences.setPref("base_url", baseUrl)
            complexPreferences.setPref("image_url", imageUrl)
        }

        /**
         * Makes the picker's earliest selectable day the one after nextDate: nextDate is parsed as
         * dd-MM-yyyy at local midnight, and 86,400,000 ms are added to it. Only ParseException is
         * caught, so a malformed string leaves the picker's minimum unchanged.
         */
        fun setMinDate(datePicker: DatePickerDialog?, nextDate: String?) {
            var date: Date? = null;
            try {
                date = SimpleDateFormat("dd-MM-yyyy").parse(nextDate)
                val milis = date!!.time
                datePicker?.datePicker?.minDate = (milis + 24 * 60 * 60 * 1000)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        /**
         * Reparses date with the pattern format_date and prints it with format_return through
         * Android's DateFormat, for example turning a yyyy-MM-dd input into dd MMM. If parsing
         * throws for any reason, convertedDate stays at the moment of the call, so the result is
         * today's date in the target format, not an error.
         */
        fun convertDateToFormat(date: String?, format_date: String?,format_return:String?): String {
            var convertedDate = Date()
            try {
                convertedDate = SimpleDateFormat(format_date, Locale.ENGLISH).parse(date) as Date
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return DateFormat.format(format_return, convertedDate).toString()
        }

        fun convertCalendarDateToString(date: Calendar, format: String): String {
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)
            return sdf.format(date.getTime())
        }

        /**
         * Builds and shows a cancelable dialog; the positive button closes it and opens the system
         * location settings, and the negative button only closes it.
         */
        fun showLocationOffDialog(
            mContext: Context,
            title: String,
            message: String,
            ok: String,
            cancel: String
        ) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
            builder.setTitle(title)
            builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(ok,
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                        val myIntent: Intent =
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        // NO_HISTORY keeps the settings screen out of the back stack once the user
                        // leaves it.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        mContext.startActivity(myIntent)
                    })
                .setNegativeButton(cancel,
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                    })
            val alert: AlertDialog = builder.create()
            alert.show()
        }

        /**
         * Picks a device identifier in three steps: ANDROID_ID, then Build.SERIAL if that is null
         * or empty, then MODEL and PRODUCT joined with no separator. Whatever is chosen is logged,
         * written under device_id through ComplexPreferences and returned, so each call rewrites
         * the stored value.
         */
        fun checkAndroidId(context: Context): String {
            var deviceId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
            )
            if (deviceId.isNullOrEmpty()) {
                if (!Build.SERIAL.isNullOrEmpty()) {
                    deviceId = Build.SERIAL
                } else {
                    deviceId = Build.MODEL + Build.PRODUCT
                }

            }
            Log.e(TAG, "unique id::" + deviceId)
            val complexPreferences = ComplexPreferences(context)
            complexPreferences.setPref("device_id", deviceId)
            return deviceId
        }

        /**
         * Starts a fresh instance of the activity's class, then finishes every activity in the
         * task's affinity. The context is cast to Activity, so any other Context throws
         * ClassCastException after the new activity has already been started.
         */
        private fun restartApp(context: Context, activity: Activity) {
            context.startActivity(
                Intent(
                    context,
                    activity.javaClass
                )
            ) // Again launch the current activity

            ActivityCompat.finishAffinity(context as Activity);
        }
        /**
         * Shows a fixed confirmation dialog; both buttons only dismiss it, so the dialog triggers
         * no further action by itself.
         */
        fun showAlertDialog(context:Context){
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setTitle("Attention")
            builder.setMessage("Are you sure you want to log out?")
            builder.setCancelable(true)
            builder.setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                })
            builder.setNegativeButton(
                android.R.string.cancel,
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                })
            builder.show()
        }

        /**
         * Sends the news through the system chooser as text plus an optional stream. The text is
         * the title, then videoUrl if it is not null or empty, then webUrl, the share_text
         * resource, and a fixed promotion block that includes app_name.
         */
        fun shareNews(context:Context, shareNewsTitle: String?,webUrl: String, shareCategory: String?, bitmapUri: Uri?,videoUrl:String?) {
            var shareIntent =Intent();
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type ="*/*"
            if (!videoUrl.isNullOrEmpty())
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareNewsTitle + "\n" + videoUrl + "\n\n" + webUrl + "\n\n"+context.resources.getString(R.string.share_text)+"\n\nFacebook Updates : www.facebook.com/newsline\n\nInstagram Updates : www.instagram.com/newsline\n\nTwitter : www.twitter.com/newsline\n\nFor more news download "+context.resources.getString(R.string.app_name)+" - The #1 News App\n\nAndroid: https://play.google.com/store/apps/details?id=com.example.newsline\n\niOS: https://apps.apple.com/us/app/newsline/id0000000000")
            else
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareNewsTitle + "\n" + webUrl + "\n\n"+context.resources.getString(R.string.share_text)+"\n\nFacebook Updates : www.facebook.com/newsline\n\nInstagram Updates : www.instagram.com/newsline\n\nTwitter : www.twitter.com/newsline\n\nFor more news download "+context.resources.getString(R.string.app_name)+" - The #1 News App\n\nAndroid: https://play.google.com/store/apps/details?id=com.example.newsline\n\niOS: https://apps.apple.com/us/app/newsline/id0000000000")
            // Only a non-null bitmapUri is attached; the read and write grant flags below apply to
            // it.
            if (bitmapUri!=null)
                shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
             // Needed, on the chooser too, so the chooser can be started from a non-activity context.
             shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(
                Intent.createChooser(shareIntent, "Share News").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        /**
         * Shares an image with only the share_text resource and the promotion block, without a
         * title or links. The chooser intent gets no FLAG_ACTIVITY_NEW_TASK, so the context has to
         * be an Activity for startActivity to succeed.
         */
        fun shareShortNews(context:Context, shareCategory: String?,bitmapUri:Uri?) {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_TEXT,  context.resources.getString(R.string.share_text)+"\n\nFacebook Updates : www.facebook.com/newsline\n\nInstagram Updates : www.instagram.com/newsline\n\nTwitter : www.twitter.com/newsline\n\nFor more news download "+context.resources.getString(R.string.app_name)+" - The #1 News App\n\nAndroid: https://play.google.com/store/apps/details?id=com.example.newsline\n\niOS: https://apps.apple.com/us/app/newsline/id0000000000")
                if (bitmapUri!=null)
                    putExtra(Intent.EXTRA_STREAM, bitmapUri)
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(
                Intent.createChooser(shareIntent, "Share News")
            )
        }
        /**
         * Rounds value to the given number of decimal places with HALF_UP on BigDecimal(value),
         * which is the exact binary expansion of the double. So 2.675, stored as 2.67499999...,
         * gives 2.67, while 2.5 with 0 places gives 3.0. Negative places throws
         * IllegalArgumentException, and the result is never null despite the nullable type.
         */
        @Throws(Throwable::class)
        fun roundUpFunction(value:Double, places:Int):Double? {
            if (places < 0) throw IllegalArgumentException()

            var bd = BigDecimal(value)
            bd = bd.setScale(places, RoundingMode.HALF_UP)
            return bd.toDouble()
        }
        fun doubleFormatter(){
            val df = DecimalFormat("#.##")
        }
        /**
         * Each call builds a new Random and returns an opaque color with red, green and blue each
         * in 0..255.
         */
        fun getRandomColor(): Int {
            val rnd = Random()
            return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
        }

        /**
         * Formats the current moment with the given pattern in the device's default time zone,
         * using English names for months and days.
         */
        fun getCurrentDate(format: String?): String {
            val calendar = Calendar.getInstance()
            val mdformat = SimpleDateFormat(format, Locale.ENGLISH)
            return mdformat.format(calendar.time)
        }

        /**
         * Counts days inclusively: equal dates give 1, and a fromDate two days before toDate gives
         * 3. A reversed pair gives zero or a negative count. If either string fails to parse, the
         * error is printed and NullPointerException is thrown instead of a value being returned.
         */
        fun daysBetween(fromDate: String, toDate: String, pattern: String): Long {
            val sdf = SimpleDateFormat(pattern, Locale.ENGLISH)
            var date2: Date? = null
            var date1: Date? = null
            try {
                date1 = sdf.parse(fromDate)
                date2 = sdf.parse(toDate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (date2 == null) {
                throw NullPointerException()
            }
            val endDate = date2.time
            if (date1 == null) {
                throw NullPointerException()
            }
            val startDate = date1.time;
            val difference = (endDate - startDate)
            // Rounded to whole days, so a span across a daylight-saving change, an hour short or
            // over, still counts its calendar days.
            val differenceDates = Math.round(difference / (24.0 * 60 * 60 * 1000))
            val finalDays = differenceDates + 1
            return finalDays
        }

        /**
         * Reads hour, minute and second in the Asia/Calcutta zone whatever the device zone is,
         * without zero padding, so seven seconds past 9:05 reads 9:5:7.
         */
        val currentTime: String
            get() {
                val calendar = Calendar.getInstance()
                calendar.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"))
                return calendar.get(Calendar.HOUR_OF_DAY)
                    .toString() + ":" + calendar.get(Calendar.MINUTE)
                    .toString() + ":" + calendar.get(Calendar.SECOND).toString()
            }

        /**
         * Unlike currentTime, uses the device's default zone and locale, and zero-pads each field
         * to two digits on a 12-hour clock; each read also prints the value to standard output.
         */
        val currentTimeWithAmPm: String
            get() {
                val sdf = SimpleDateFormat("hh:mm:ss aa")
                val currentTime = sdf.format(Date()).toString()
                println("Current time in AM/PM: $currentTime")
                return currentTime
            }

        /**
         * Parses with the default locale and returns a Calendar set to the result; on any parse
         * failure, the Calendar holds the moment of the call.
         */
        fun setDate(date: String, format_date: String): Calendar {
            var convertedDate = Date()
            try {
                convertedDate = SimpleDateFormat(format_date).parse(date) as Date
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val c = Calendar.getInstance()
            c.time = convertedDate
            return c
        }

        /**
         * Sets the ListView's height so it fits all rows at once. Each row is inflated fresh
         * through getView, measured with an unspecified width and height (0 for both specs), and
         * the heights are summed, plus one divider between each pair of rows. Three rows of 100 px
         * with a 2 px divider give 304, and an empty adapter gives 0. The adapter must already be
         * set, because it is read into a non-null ListAdapter.
         */
        fun makeListViewHeight(lv: ListView) {
            val la: ListAdapter = lv.adapter
            var height = 0
            for (i in 0 until la.getCount()) {
                val listItem: View = la.getView(i, null, lv)
                listItem.measure(0, 0)
                height += listItem.measuredHeight
                Log.e("Mheihg", listItem.measuredHeight.toString() + "")
            }
            Log.e("height", "" + height)
            val lParams: ViewGroup.LayoutParams = lv.getLayoutParams()
            // maxOf keeps the divider count at zero for an empty list instead of -1.
            lParams.height = height + lv.dividerHeight * maxOf(la.getCount() - 1, 0)
            lv.layoutParams = lParams
            lv.requestLayout()
        }

        /**
         * Returns true only for a connected active network of type WIFI or MOBILE. No active
         * network, a disconnected one, or any other type such as ethernet returns false.
         */
        fun checkInternetConnection(context: Context): Boolean {
            val connManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = connManager.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isConnected) { // connected to the internet
                Log.e(TAG, "connection type====" + activeNetwork.typeName)
                if (activeNetwork.type
                    == ConnectivityManager.TYPE_WIFI
                ) {
                    return true
                } else if (activeNetwork.type
                    == ConnectivityManager.TYPE_MOBILE
                ) {
                    return true
                }
            }
            return false
        }

        fun isSdCardPresent(): Boolean {
            // Only the fully mounted state counts; read-only mounted storage returns false.
            return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

        /**
         * Hides the keyboard in two steps: it sets the window's soft input state to hidden, then,
         * if a view has focus, asks InputMethodManager to hide the keyboard for that view's window
         * token. With no focused view, only the first step runs.
         */
        fun hideKeyboard(activity: AppCompatActivity) {
            //hide soft keyboard
            val window: Window? = activity.getWindow()
            if (window != null) {
                window.setSoftInputMode(
                    WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_HIDDEN
                )
            }

            // hide keyboard of the focused view
            val v: View? = activity.getCurrentFocus()
            if (v != null) {
                val im: InputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                im.hideSoftInputFromWindow(
                    v.getWindowToken(),
                    0
                )
            }
        }

        /**
         * Looks up the MediaStore DATA column for contentUri and returns the first row's value. A
         * null cursor, a missing column or an empty result all end in the catch, which logs the
         * error and returns an empty string. The cursor is closed in every case.
         */
        fun getRealPathFromURI(context: Context, contentUri: Uri): String {
            var cursor: Cursor? = null
            return try {
                val proj = arrayOf(MediaStore.Images.Media.DATA)
                cursor =
                    context.getContentResolver().query(contentUri, proj, null, null, null)
                if (cursor == null) {
                    throw NullPointerException()
                }
                val column_index: Int =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                cursor.getString(column_index)
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "getRealPathFromURI Exception : $e"
                )
                ""
            } finally {
                cursor?.close()
            }
        }
    }

}
