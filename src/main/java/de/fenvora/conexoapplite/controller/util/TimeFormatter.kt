/*
 * Splits the span between two dates into whole years, months, days, hours and minutes, then turns
 * that into a short localized text. getTimeDiff reads both dates into calendars and walks the
 * units from seconds up to years. Each check step subtracts one field and returns the value with a
 * borrow flag, and that flag is passed on to the next larger unit. The order of the calls
 * therefore matters: seconds first, years last.
 */
package de.fenvora.conexoapplite.controller.util

import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.R
import java.util.Calendar
import java.util.Date

/**
 * This  object contains only one function that is able to transform the time difference between two dates into a String.
 */
object TimeFormatter {
    /**
     * Returns the Time Format between two Dates
     * @param startTime [Date] at the start of the period
     * @param endTime [Date] at the end of the period
     * @return [String] describing the difference in years, months, days, hours and minutes,
     * or an empty String if a date is missing or the end lies before the start
     */
    fun getTimeDiff(startTime: Date?, endTime: Date?):String{
        // Date comparison; a missing date or a reversed span yields an empty String rather than a
        // negative result.
        if (startTime==null || endTime==null || endTime<startTime){
            return ""
        }
        // Calendar.getInstance uses the default time zone, so the fields below are read in local
        // time.
        val calendarStart = Calendar.getInstance()
        calendarStart.time = startTime
        val calendarEnd = Calendar.getInstance()
        calendarEnd.time = endTime
        var minutes = 0
        var hours = 0
        var days = 0
        var month = 0
        var years = 0

        // True means the smaller unit went negative and borrowed one from the current unit.
        var overflow = false
        //every calculation needs to know about the overflow of the previous unit

        // determine the Seconds
        var pair = checkSeconds(calendarStart, calendarEnd)
        // The seconds count itself is discarded; only its borrow reaches the minutes.
        overflow = pair.second

        // determine the Minutes
        pair = checkMinutes(calendarStart, calendarEnd, overflow)
        minutes = pair.first
        overflow = pair.second

        // determine the Hours
        pair = checkHours(calendarStart, calendarEnd, overflow)
        hours = pair.first
        overflow = pair.second

        // determine the Days
        pair = checkDays(calendarStart, calendarEnd, overflow)
        days = pair.first
        overflow = pair.second

        // determine the Months
        pair = checkMonth(calendarStart, calendarEnd, overflow)
        month = pair.first
        overflow = pair.second

        // determine the Years
        pair = checkYears(calendarStart, calendarEnd, overflow)
        years = pair.first

        // Seconds never appear in the text.
        return writeTimeFormatText(years, month, days, hours, minutes)
    }
    private fun checkSeconds(
        startCal: Calendar,
        endCal: Calendar
    ): Pair<Int, Boolean> {
        val startSeconds = startCal[Calendar.SECOND]
        val endSeconds = endCal[Calendar.SECOND]
        var overflow = false
        var seconds = endSeconds - startSeconds
        if (seconds < 0) {
            // This equals 60 plus the negative difference, e.g. start 50 s, end 10 s gives 20 s
            // with a borrow.
            seconds = 60 - startSeconds + endSeconds
            overflow = true
        }
        return Pair(seconds, overflow)
    }
    private fun checkMinutes(
        startCal: Calendar,
        endCal: Calendar,
        overflow: Boolean
    ): Pair<Int, Boolean> {
        val startMinutes = startCal[Calendar.MINUTE]
        val endMinutes = endCal[Calendar.MINUTE]
        var minutes = endMinutes - startMinutes
        var inOverflow = overflow
        if (minutes > 0 && inOverflow) {
            minutes--
            inOverflow = false
        } else if (minutes == 0 && inOverflow) {
            // A zero difference cannot absorb the borrow, so -1 forces the wrap below. For
            // example, 10:30:50 to 11:30:10 gives 60 - 30 + 30 - 1 = 59 minutes and still borrows,
            // and hours then become 1 - 1 = 0.
            minutes = -1
        }
        if (minutes < 0) {
            minutes = 60 - startMinutes + endMinutes
            // Takes away the borrow coming from the seconds on top of the wrap.
            if (inOverflow) minutes--
            inOverflow = true
        }
        return Pair(minutes, inOverflow)
    }
    private fun checkHours(startCal: Calendar, endCal: Calendar, overflow: Boolean):Pair<Int, Boolean>{
        val startHours = startCal[Calendar.HOUR_OF_DAY]
        val endHours = endCal[Calendar.HOUR_OF_DAY]
        var hours = endHours - startHours
        var inOverflow = overflow
        if (hours > 0 && inOverflow) {
            hours--
            inOverflow = false
        } else if (hours == 0 && inOverflow) {
            hours = -1
        }
        if (hours < 0) {
            // Same wrap as minutes, with 24 hours per day.
            hours = 24 - startHours + endHours
            if (inOverflow) hours--
            inOverflow = true
        }
        return Pair(hours, inOverflow)
    }
    private fun checkDays(startCal: Calendar, endCal: Calendar, overflow:Boolean): Pair<Int, Boolean>{
        val startDay = startCal[Calendar.DAY_OF_MONTH]
        val endDay = endCal[Calendar.DAY_OF_MONTH]
        var days = endDay - startDay
        var inOverflow = overflow
        // As for the other units, a zero difference cannot absorb the borrow, so it wraps around.
        if (days > 0 && inOverflow) {
            days--
            inOverflow = false
        } else if (days == 0 && inOverflow) {
            days = -1
        }
        if (days < 0) {
            // Works on a copy so that endCal, which is still read by checkMonth and checkYears, is
            // not shifted.
            val copy = Calendar.getInstance()
            copy.time = endCal.time
            copy.add(Calendar.MONTH, -1)
            // Days in the month before the end date, as used for the wrap.
            var maxDays = copy.getActualMaximum(Calendar.DAY_OF_MONTH)
            // Keeps the day count from going below zero when the start day does not exist in that
            // month. For example, Jan 31 to Mar 1 in a non-leap year: February has 28 days, which
            // is raised to 31, so 31 - 31 + 1 = 1 day, and the months become 2 - 1 = 1.
            if (maxDays < startDay) maxDays = startDay
            days = maxDays - startDay + endDay
            if (inOverflow) days--
            inOverflow = true
        }
        return Pair(days, inOverflow)
    }
    private fun checkMonth(startCal: Calendar, endCal: Calendar, overflow:Boolean): Pair<Int, Boolean>{
        val startMonth = startCal[Calendar.MONTH]
        val endMonth = endCal[Calendar.MONTH]
        var month = endMonth - startMonth
        var inOverflow = overflow
        if (month > 0 && inOverflow) {
            month--
            inOverflow = false
        } else if (month == 0 && inOverflow) {
            month = -1
        }
        if (month < 0) {
            // Months are zero-based in Calendar, but only their difference is used, so the base
            // does not matter.
            month = 12 - startMonth + endMonth
            if (inOverflow) month--
            inOverflow = true
        }
        return Pair(month, inOverflow)
    }
    private fun checkYears(startCal: Calendar, endCal: Calendar, overflow:Boolean): Pair<Int, Boolean>{
        val startYears = startCal[Calendar.YEAR]
        val endYears = endCal[Calendar.YEAR]
        var year = endYears - startYears
        var inOverflow = overflow
        // There is no wrap for years. A negative year is kept from occurring by the
        // endTime<startTime guard in getTimeDiff.
        if (inOverflow) {
            year--
            inOverflow = false
        }
        return Pair(year, inOverflow)
    }
    private fun writeTimeFormatText(years: Int, month: Int, days: Int, hours: Int, minutes: Int): String{
        var text = ""
        // The unit words come from string resources of the application context.
        val context = App.applicationContext()
        val stringYear = context.getTextFromResource(R.string.Journal_Time_Difference_Placeholder_Years)
        val stringMonths = context.getTextFromResource(R.string.Journal_Time_Difference_Placeholder_Months)
        val stringDays = context.getTextFromResource(R.string.Journal_Time_Difference_Placeholder_Days)
        val stringHours= context.getTextFromResource(R.string.Journal_Time_Difference_Placeholder_Hours)
        val stringMinutes = context.getTextFromResource(R.string.Journal_Time_Difference_Placeholder_Minutes)
        // Once the span reaches a year, only months and days are added, and hours and minutes are
        // dropped.
        if (years > 0) {
            text = "$years $stringYear"
            if (month > 0) {
                text += ", $month $stringMonths"
            }
            if (days > 0) {
                text += ", $days $stringDays"
            }
        } else if (month > 0) {
            text = "$month $stringMonths"
            if (days > 0) {
                text += ", $days $stringDays"
            }
        } else if (days > 2) {
            text = "$days $stringDays"
        } else if (days > 0) {
            // One or two days add the hours but not the minutes.
            text = "$days $stringDays"
            if (hours > 0) {
                text += ", $hours $stringHours"
            }
        } else if (hours > 0) {
            text = "$hours $stringHours"
            if (minutes > 0) {
                text += ", $minutes $stringMinutes"
            }
        } else {
            // Under an hour, the minutes are shown even when they are 0.
            text = "$minutes $stringMinutes"
        }
        return text
    }
}
