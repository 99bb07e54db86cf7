package com.prilatix.bjjcoach

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.prilatix.bjjcoach.designsystem.theme.PrilatixCoachApp

/**
 * The app's one activity. An AppCompatActivity, so LanguageManager's per-app locale applies on
 * every API level; edge to edge, because MainShell pads for the system bars itself.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent { PrilatixCoachApp() }
    }
}
