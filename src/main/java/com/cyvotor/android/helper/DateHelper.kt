/*
 * Converts epoch-millisecond timestamps into display strings, ages and elapsed-time summaries. The
 * long-based formatters go through convertUTCToDate and then SimpleDateFormat, in the device's
 * default time zone. Relative wording comes from PrettyTime, while the two-date variant builds its
 * own breakdown into days, hours and minutes.
 */
package com.cyvotor.android.helper

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.ocpsoft.prettytime.PrettyTime

class DateHelper {
    companion object {

        /**
         * <p class="note"><b>Note:</b>Translate the Java time format into something people can understand</p>
         *
         * @param utc java time format as a long value
         * @return user friendly date format as a string
         */
        fun getFormattedDate(utc:Long): String {
            val utcDate = convertUTCToDate(utc)
            return getFormattedDate(utcDate)
        }
        @SuppressLint("SimpleDateFormat")
        fun getFormattedDate(date : Date): String {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads. The output is a two-digit month, day and year.
            return SimpleDateFormat("MM/dd/yy").format(date)

        }

        @SuppressLint("SimpleDateFormat")
        fun getFormattedBirthDate(utc: Long): String {
            return SimpleDateFormat("MM/dd/yyyy").format(convertUTCToDate(utc))
        }

        public fun convertUTCToDate(utc: Long): Date {

            // Reads the value as milliseconds since the epoch.
            return Date(utc)
        }


        fun isInThePast(timeInMillis: Long): Boolean {
            val currentTimeStamp = System.currentTimeMillis()
            // The comparison is strict, so a timestamp equal to the current millisecond is not in
            // the past.
            return timeInMillis < currentTimeStamp
        }

        @SuppressLint("SimpleDateFormat")
        fun getFormattedDifferenceInTime(startDate: Date): String {
            return PrettyTime().format(startDate)
        }

        @SuppressLint("SimpleDateFormat")
        fun calculateAverageGapBetweenTimeStamps(timeStamps: List<Long>) : Float {
            // Uses only the first and last entries, so the list should be in time order. For
            // example, [0, 3000, 9000] gives 9000 / 2 = 4500 ms.
            val timeSpan = (timeStamps.last() - timeStamps.first()).toFloat()
            return timeSpan / (timeStamps.size - 1)
        }

        // Age in full years as of today.
        fun getAgeFromDate( birthDate: Date ):Int {
            val now = Calendar.getInstance()
            val dob = Calendar.getInstance()
            dob.time = birthDate
            if (dob.after(now)) {
                throw IllegalArgumentException("Can't be born in the future")
            }
            var year1 = now.get(Calendar.YEAR)
            val year2 = dob.get(Calendar.YEAR)
            var age = year1 - year2
            val month1 = now.get(Calendar.MONTH)
            val month2 = dob.get(Calendar.MONTH)
            // Subtracts a year when this year's birthday has not come yet. For example, someone
            // born on the 20th of the current month, checked on the 19th, is one year younger than
            // the year difference.
            if (month2 > month1) {
                age--
            } else if (month1 == month2) {
                val day1 = now.get(Calendar.DAY_OF_MONTH)
                val day2 = dob.get(Calendar.DAY_OF_MONTH)
                if (day2 > day1) {
                    age--
                }
            }
            return age
        }


        @SuppressLint("SimpleDateFormat")
        fun getFormattedDifferenceInTime(startDate: Date, endDate: Date): String {
            //milliseconds
            var different = endDate.getTime() - startDate.getTime()

            println("startDate : $startDate")
            println("endDate : $endDate")
            println("different : $different")

            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val hoursInMilli = minutesInMilli * 60
            val daysInMilli = hoursInMilli * 24

            // Each unit takes what the larger unit left over. For example, 90,061,000 ms is 1 day;
            // the remaining 3,661,000 ms gives 1 hour, then 61,000 ms gives 1 minute and 1,000 ms
            // gives 1 second.
            val elapsedDays = different / daysInMilli
            different %= daysInMilli

            val elapsedHours = different / hoursInMilli
            different %= hoursInMilli

            val elapsedMinutes = different / minutesInMilli
            different %= minutesInMilli

            val elapsedSeconds = different / secondsInMilli

            val stringBuilder = StringBuilder()

            // Only the largest non-zero unit among days, hours and minutes is shown, so the
            // example above prints "1d ". A gap under a minute, or an end before the start, prints
            // an empty string.
            if (elapsedDays > 0) {
                stringBuilder.append(String.format("%sd " , elapsedDays.toString()))
            } else if(elapsedHours > 0) {
                stringBuilder.append(String.format("%sh", elapsedHours))
            } else if (elapsedMinutes > 0) {
                stringBuilder.append(String.format("%sm", elapsedMinutes))
            }

            return stringBuilder.toString()
        }

    }
}
