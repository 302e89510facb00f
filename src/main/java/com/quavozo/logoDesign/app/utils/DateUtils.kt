/*
 * Converts between Date values and yyyy-MM-dd text with a fresh SimpleDateFormat per call; the two
 * getNowDate functions format the current time and parse it back, which drops the time of day and
 * yields today at 00:00 in the default time zone.
 */
package com.quavozo.logoDesign.app.utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date

val DATE_TO_STRING_DETAIAL_PATTERN = "yyyy-MM-dd HH:mm:ss"

val DATE_TO_STRING_SHORT_PATTERN = "yyyy-MM-dd"

fun dateToStrLong(dateDate:Date?):String {
    val formatter = SimpleDateFormat(DATE_TO_STRING_SHORT_PATTERN)
    val dateString = formatter.format(dateDate)
    return dateString
}

fun getNowDateLong():Date{
    val dateT = Date()
    val formatter = SimpleDateFormat(DATE_TO_STRING_SHORT_PATTERN)
    val dateString = formatter.format(dateT)
    val pos = ParsePosition(0)
    val currentTime_2 = formatter.parse(dateString, pos)
    return currentTime_2
}
fun getNowDateShort(): Date{
    val dateT = Date()
    val sdf = SimpleDateFormat(DATE_TO_STRING_SHORT_PATTERN)
    val dateString = sdf.format(dateT)
    val pos = ParsePosition(0)
    val nowDate = sdf.parse(dateString, pos)
    return nowDate
}
fun strToDateShort(strDate:String?):Date?{
    if(strDate.isNullOrEmpty()) return null
    val formatter = SimpleDateFormat(DATE_TO_STRING_SHORT_PATTERN)
    val pos = ParsePosition(0)
    // Parsing with a ParsePosition returns null rather than throwing when the text does not match.
    val strtodate = formatter.parse(strDate, pos)
    return strtodate
}
