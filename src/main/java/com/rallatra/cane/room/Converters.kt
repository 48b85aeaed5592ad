/*
 * Converts between Room column values and LocalDateTime. Epoch seconds in UTC map both ways, while
 * text maps one way through a chain of date patterns. fromString tries each pattern in a fixed
 * order and keeps the first that parses. It falls back to the current time when the input is null
 * or nothing matches. The class holds no state, so the order of calls does not matter.
 */
package com.rallatra.cane.room

import androidx.room.TypeConverter
import com.rallatra.cane.util.Constants

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class Converters {

    /**
     * Reads epoch seconds as UTC wall-clock time; null stays null, and 60 becomes 00:01 on the
     * epoch day.
     */
    @TypeConverter
    fun fromTimestamp(value: Long?) : LocalDateTime? {
        return value?.let {
            // The nanosecond argument is 0, so any fraction of a second is lost on the way back.
            LocalDateTime.ofEpochSecond(it,0, ZoneOffset.UTC)
        }
    }

    /**
     * Never returns null: a null input, or text that matches no pattern, yields the time of the
     * call in the system default zone.
     */
    @TypeConverter
    fun fromString(value: String?) : LocalDateTime {
        // The fallback is set before any parsing and stays in place unless an attempt succeeds.
        var localDate: LocalDateTime = ZonedDateTime.now().toLocalDateTime()

        value?.let {
            // Each later block runs only while this is true, so the first pattern that parses ends
            // the chain.
            var isException: Boolean = false

            //###################################################################
            //  try each supported format in turn until one parses;
            //  if none does, the current time is returned
            //###################################################################
            try {
                val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                // This pattern has no zone, so it is parsed as a LocalDateTime. In every branch
                // below, toLocalDateTime keeps the string's own wall-clock time and drops its zone,
                // so results parsed from different zones are not on one clock.
                localDate = LocalDateTime.parse(it, dateFormatter)
                isException = false
            } catch (e: Exception) {
                Constants.debug(
                    Constants.debug_always,
                    "Exception",
                    "ZonedDateTime.parse error 1:" + e.message
                )
                // Setting the flag here is what opens the chain of fallbacks below.
                isException = true
            }
            if (isException) {
                try {
                    val dateFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy' - 'HH:mm zzz")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    // This catch does not set the flag because it is already true on entry, and
                    // the same holds for every later catch.
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 1:" + e.message
                    )

                }
            }
            if (isException) {
                try {
                    // A single h lets the hour take one or two digits while mm keeps two, so 905
                    // reads as 9:05 and 1105 as 11:05.
                    val dateFormatter = DateTimeFormatter.ofPattern("hmm a zzz EEE MMM dd yyyy")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 3:" + e.message
                    )
                }
            }
            if (isException) {
                try {
                    // hh demands a two-digit hour, as in 0905, followed by the same zone, weekday
                    // and date fields.
                    val dateFormatter = DateTimeFormatter.ofPattern("hhmm a zzz EEE MMM dd yyyy")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 4:" + e.message
                    )
                }
            }
            if (isException) {
                try {
                    // Z takes a numeric offset such as +0000 or -0500; a trailing letter Z fails
                    // here and is left to the ISO_INSTANT attempt next.
                    val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 5:" + e.message
                    )

                }
            }
            if (isException) {
                try {
                    // ISO_INSTANT reads an instant ending in Z, and the UTC zone on the formatter
                    // lets a ZonedDateTime be built, so the wall-clock time comes out in UTC.
                    val zonedDateTime = ZonedDateTime.parse(
                        it,
                        DateTimeFormatter.ISO_INSTANT.withZone(ZoneId.of("UTC"))
                    )
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 5b:" + e.message
                    )
                }
            }
            if (isException) {
                try {
                    // hh needs two hour digits, and MMMM, a and zzz are text fields read in the
                    // default locale, so names in another language fail.
                    val dateFormatter = DateTimeFormatter.ofPattern("hh:mm a zzz MMMM dd, yyyy")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 6:" + e.message
                    )

                }
            }
            if (isException) {
                try {
                    // The leading space means only text starting with exactly one space matches,
                    // and the hour may then have one digit.
                    val dateFormatter = DateTimeFormatter.ofPattern(" h:mm a zzz MMMM dd, yyyy")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 6b:" + e.message
                    )

                }
            }
            if (isException) {
                try {
                    // No leading space, and the hour may have one or two digits, as in 9:05.
                    val dateFormatter = DateTimeFormatter.ofPattern("h:mm a zzz MMMM dd, yyyy")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 6c:" + e.message
                    )

                }
            }
            if (isException) {
                try {
                    // An abbreviated weekday sits between the zone and the full month name, and
                    // the hour has two digits.
                    val dateFormatter =
                        DateTimeFormatter.ofPattern("hh:mm a zzz EEE MMMM dd, yyyy")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 7:" + e.message
                    )

                }
            }
            if (isException) {
                try {
                    // Weekday form of the leading-space pattern.
                    val dateFormatter =
                        DateTimeFormatter.ofPattern(" h:mm a zzz EEE MMMM dd, yyyy")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 7b:" + e.message
                    )

                }
            }
            if (isException) {
                try {
                    // Weekday form with a one- or two-digit hour and no leading space.
                    val dateFormatter =
                        DateTimeFormatter.ofPattern("h:mm a zzz EEE MMMM dd, yyyy")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 7c:" + e.message
                    )

                }
            }
            if (isException) {
                try {
                    // Date first with a full month name, then a 24-hour time and a zone name.
                    val dateFormatter = DateTimeFormatter.ofPattern("MMMM dd, yyyy HH:mm zzz")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 8:" + e.message
                    )

                }
            }
            if (isException) {
                try {
                    // The abbreviated-month form of the previous pattern and the last attempt
                    // before the fallback is kept.
                    val dateFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm zzz")
                    val zonedDateTime = ZonedDateTime.parse(it, dateFormatter)
                    localDate = zonedDateTime.toLocalDateTime()
                    isException = false
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "Exception",
                        "ZonedDateTime.parse error 8b:" + e.message
                    )

                }
            }
        }
        // Holds either the first successful parse or the time captured on entry.
        return localDate
    }

    /**
     * Treats the wall-clock time as UTC; null stays null, and 00:01 on the epoch day becomes 60.
     */
    @TypeConverter
    fun dateToTimestamp(date: LocalDateTime?): Long? {
        // No zone is applied here, so the number stored depends only on the wall-clock fields
        // handed in.
        return date?.toEpochSecond(ZoneOffset.UTC)
    }
}
