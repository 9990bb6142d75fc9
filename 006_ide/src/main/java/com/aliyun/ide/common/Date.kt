/*
 * Converts between the plain "yyyy-MM-dd HH:mm:ss" text form, with optional milliseconds, and RFC
 * 3339 strings. Plain strings are read and written in the JVM default time zone, and RFC 3339
 * output is in UTC. The converters test their input first and return any string they cannot parse
 * unchanged.
 */
package com.aliyun.ide.common

import com.google.api.client.util.DateTime
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.TimeZone
import kotlin.math.absoluteValue
import org.apache.commons.lang3.time.DateUtils

private const val DATE_FORMAT_STR = "yyyy-MM-dd HH:mm:ss"
private const val DATE_FORMAT_MS_STR = "yyyy-MM-dd HH:mm:ss.SSS"

private val DATE_FORMAT = DateTimeFormatter.ofPattern(DATE_FORMAT_STR)
private val DATE_FORMAT_MS = DateTimeFormatter.ofPattern(DATE_FORMAT_MS_STR)

fun now(): String {
  return LocalDateTime.now().format(DATE_FORMAT)
}

fun nowMS(): String {
  return LocalDateTime.now().format(DATE_FORMAT_MS)
}

/**
 * For example, in a UTC+8 default zone, 08:00:00 local time becomes 00:00:00.000 with a Z suffix.
 */
fun String.common2UtcDate(): String {
  return if (this.isCommonDate()) {
    val date: Date = DateUtils.parseDate(this, DATE_FORMAT_STR, DATE_FORMAT_MS_STR)
    DateTime(date, TimeZone.getTimeZone(ZoneId.of("UTC"))).toStringRfc3339()
  } else {
    this
  }
}

fun String?.isCommonDate(): Boolean {
  if (this == null) return false
  if (this.isBlank()) return false
  return try {
    DateUtils.parseDate(this, DATE_FORMAT_STR, DATE_FORMAT_MS_STR)
    true
  } catch (e: Exception) {
    false
  }
}

fun String.isUtcDate(): Boolean {
  return try {
    Date(DateTime.parseRfc3339(this).value)
    true
  } catch (e: Exception) {
    false
  }
}

/**
 * Formats in the default zone, so the result is the plain form that common2UtcDate reads back.
 */
fun String.utc2CommonDate(): String {
  return if (this.isUtcDate()) {
    val d = Date(DateTime.parseRfc3339(this).value)
    d.format(DATE_FORMAT_STR)
  } else {
    this
  }
}

fun String.utc2CommonMsDate(): String {
  return if (this.isUtcDate()) {
    val d = Date(DateTime.parseRfc3339(this).value)
    d.format(DATE_FORMAT_MS_STR)
  } else {
    this
  }
}

/**
 * Unlike the converters, this throws on text that matches neither pattern.
 */
fun String.commonDate2Millis(): Long {
  val date = DateUtils.parseDate(this, DATE_FORMAT_STR, DATE_FORMAT_MS_STR)
  return date.time
}

fun Date.format(fmt: String): String {
  // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
  // threads.
  val format = SimpleDateFormat(fmt)
  return format.format(this)
}

/**
 * Accepts only the seconds pattern, and the absolute value makes the argument order irrelevant.
 */
fun secondsBetween(start: String, end: String): Long {
  return Duration.between(LocalDateTime.parse(start, DATE_FORMAT), LocalDateTime.parse(end, DATE_FORMAT)).toSeconds().absoluteValue
}
