package com.prilatix.bjjcoach

import android.app.Application
import com.prilatix.bjjcoach.core.CrashReporter

/** Installs the crash reporter first, so MainShell can offer the last crash's trace on the next start. */
class BjjCoachApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashReporter.install(this)
    }
}
