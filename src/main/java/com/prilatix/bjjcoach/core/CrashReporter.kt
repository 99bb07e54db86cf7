package com.prilatix.bjjcoach.core

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the stack trace of an uncaught exception in a file so the next start can offer it to the
 * user (MainShell shows it with a Copy action).
 */
object CrashReporter {
    private const val FILE_NAME = "last_crash.txt"

    @Volatile
    private var installed = false

    /** Call once at process start; the previous handler still runs after the trace is written. */
    fun install(context: Context) {
        if (installed) return
        installed = true
        val file = crashFile(context.applicationContext)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching { file.writeText(error.stackTraceToString()) }
            previous?.uncaughtException(thread, error)
        }
    }

    /** The trace saved by the previous process, or null; it is deleted once read. */
    suspend fun consumePreviousCrash(context: Context): String? = withContext(Dispatchers.IO) {
        val file = crashFile(context.applicationContext)
        if (!file.exists()) return@withContext null
        val trace = runCatching { file.readText() }.getOrNull()
        file.delete()
        trace?.takeIf { it.isNotBlank() }
    }

    private fun crashFile(context: Context) = File(context.filesDir, FILE_NAME)
}
