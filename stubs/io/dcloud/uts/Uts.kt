// Stand-in for io.dcloud.uts, the runtime package that the app loading this module supplies.
package io.dcloud.uts

import android.app.ActivityThread
import android.content.Context
import android.os.Handler
import android.os.Looper

object Date {
    fun now(): Number = System.currentTimeMillis()
}

class Map<K, V>(entries: List<List<Any?>>) : HashMap<K, V>(entries.associate { it[0] as K to it[1] as V })

fun <T> _uA(vararg items: T): List<T> = items.toList()

operator fun Number.times(other: Number): Number = toDouble() * other.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

fun Number.toString(radix: Number): String = java.lang.Long.toString(toLong(), radix.toInt())

fun String.toLocaleLowerCase(): String = lowercase()

private val handler = Handler(Looper.getMainLooper())
private var lastTimerId = 0

fun setTimeout(callback: () -> Unit, timeout: Number): Number {
    val id: Number = ++lastTimerId
    handler.postDelayed({ callback() }, id, timeout.toLong())
    return id
}

fun clearTimeout(id: Number) = handler.removeCallbacksAndMessages(id)

object UTSAndroid {
    fun getAppContext(): Context = ActivityThread.currentApplication()
    fun getAppCachePath(): String = getAppContext().cacheDir.path
}
