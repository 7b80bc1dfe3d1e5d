/*
 * Robolectric tests of the e-paper tab and of Global.convertDateToFormat. They cover the grid
 * loaded for today, a date picked through the dialog, the empty view for a day with no papers, and
 * the picker's date range. The date field shows dd-MM-yyyy while requests send yyyy-MM-dd. The day
 * helper builds both forms relative to today, so the results do not depend on the run date.
 */
package com.jalrelix.sanj.news

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.utils.Global

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class EPaperTest : BackendTest() {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        main = mainOnTab(R.id.item_epaper)
        // Every test starts after today's e-papers have filled the grid.
        waitUntil { (grid().adapter?.itemCount ?: 0) > 0 }
    }

    private fun grid() = main.findViewById<RecyclerView>(R.id.rv_epaper)
    private fun ePaperRequests() = backend.requests.filter { it.contains("/api/epaper") }
    private fun day(daysAgo: Long, pattern: String) = LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern(pattern))

    /**
     * Opens the picker through the date field, sets the date daysAgo days back, confirms with the
     * positive button and waits for the dialog to close. The month is passed 0-based, so March
     * (monthValue 3) becomes 2.
     */
    private fun pick(daysAgo: Long): DatePickerDialog {
        main.findViewById<View>(R.id.et_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val date = LocalDate.now().minusDays(daysAgo)
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !picker.isShowing }
        return picker
    }

    @Test
    fun todaysEPapersAndAPickedDaysEPapersFillTheGrid() {
        assertEquals(day(0, "dd-MM-yyyy"), main.findViewById<TextView>(R.id.et_date).text.toString())
        // There is only one e-paper request so far: today's, with the date in yyyy-MM-dd.
        assertEquals(listOf("GET /api/epaper?date=" + day(0, "yyyy-MM-dd")), ePaperRequests())
        assertEquals(3, grid().adapter!!.itemCount)
        waitUntil { grid().findViewHolderForAdapterPosition(0) != null }
        val first = grid().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Rajkot", first.findViewById<TextView>(R.id.tv_cityname).text)
        // A tap on the row starts ACTION_VIEW on the paper's PDF URL.
        first.findViewById<View>(R.id.ll_epaper).performClick()
        shadowOf(main).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://news.example/epaper/1.pdf", it.dataString)
        }

        pick(3)
        assertEquals(day(3, "dd-MM-yyyy"), main.findViewById<TextView>(R.id.et_date).text.toString())
        // Waits for both the second request and the grid showing again.
        waitUntil { ePaperRequests().size == 2 && grid().visibility == View.VISIBLE }
        assertEquals("GET /api/epaper?date=" + day(3, "yyyy-MM-dd"), ePaperRequests().last())
        assertEquals(2, grid().adapter!!.itemCount)
    }

    @Test
    fun aDayWithoutEPapersShowsTheEmptyViewAndThePickerKeepsToSixtyPastDays() {
        // The backend has no papers for two days ago.
        val picker = pick(2)
        waitUntil { main.findViewById<View>(R.id.ll_noEPaper).visibility == View.VISIBLE }
        assertEquals(View.GONE, grid().visibility)
        val now = System.currentTimeMillis()
        // maxDate lies within a minute of now, and minDate lies 60 days earlier: 60 × 24 × 60 × 60
        // × 1000 = 5,184,000,000 ms.
        assertTrue(abs(picker.datePicker.maxDate - now) < 60_000)
        assertTrue(abs(picker.datePicker.minDate - (now - 60L * 24 * 60 * 60 * 1000)) < 60_000)
    }

    @Test
    fun convertDateToFormatRewritesGoodDatesAndFallsBackToToday() {
        assertEquals("2026-03-09", Global.convertDateToFormat("09-03-2026", "dd-MM-yyyy", "yyyy-MM-dd"))
        // An unparsable input falls back to today's date in the output pattern.
        assertEquals(day(0, "yyyy-MM-dd"), Global.convertDateToFormat("not a date", "dd-MM-yyyy", "yyyy-MM-dd"))
    }
}
