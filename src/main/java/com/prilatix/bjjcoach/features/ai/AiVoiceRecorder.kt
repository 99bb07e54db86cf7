package com.prilatix.bjjcoach.features.ai

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import java.io.File

/** Records a voice note from the microphone to an .m4a file in the cache directory. */
@Stable
class AiVoiceRecorder internal constructor(
    private val context: Context,
    /** Asks for RECORD_AUDIO and calls back with the answer. */
    private val requestPermission: ((Boolean) -> Unit) -> Unit,
) {
    var isRecording by mutableStateOf(false)
        private set

    private var recorder: MediaRecorder? = null
    private var file: File? = null

    /** Starts recording, asking for the microphone first if needed; [onDenied] runs on a refusal. */
    fun start(onDenied: () -> Unit = {}) {
        if (isRecording) return
        val permission = Manifest.permission.RECORD_AUDIO
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            begin()
        } else {
            requestPermission { granted -> if (granted) begin() else onDenied() }
        }
    }

    private fun begin() {
        val out = File(context.cacheDir, "ai-voice-${System.currentTimeMillis()}.m4a")
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setAudioChannels(1)
            mediaRecorder.setAudioSamplingRate(44_100)
            mediaRecorder.setAudioEncodingBitRate(64_000)
            mediaRecorder.setOutputFile(out.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            mediaRecorder.release()
            out.delete()
            return
        }
        recorder = mediaRecorder
        file = out
        isRecording = true
    }

    /** Stops and returns the recording, or null when nothing usable was recorded. */
    fun stop(): File? {
        val mediaRecorder = recorder ?: return null
        val out = file
        recorder = null
        file = null
        isRecording = false
        // stop() throws when the recorder got no audio at all (e.g. stopped at once).
        val stopped = runCatching { mediaRecorder.stop() }.isSuccess
        mediaRecorder.release()
        if (!stopped || out == null || out.length() == 0L) {
            out?.delete()
            return null
        }
        return out
    }

    /** Stops and throws the recording away. */
    fun cancel() {
        stop()?.delete()
    }
}

/** The AI chat's voice recorder, hoisted by the shell like the image picker. */
@Composable
fun rememberAiVoiceRecorder(): AiVoiceRecorder {
    val context = LocalContext.current
    // The caller waiting for the permission dialog's answer.
    val pending = remember { mutableStateOf<((Boolean) -> Unit)?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        pending.value?.invoke(granted)
        pending.value = null
    }
    val recorder = remember(context, launcher) {
        AiVoiceRecorder(context.applicationContext) { onResult ->
            pending.value = onResult
            launcher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
    DisposableEffect(recorder) { onDispose { recorder.cancel() } }
    return recorder
}
