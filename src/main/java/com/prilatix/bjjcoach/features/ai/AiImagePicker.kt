package com.prilatix.bjjcoach.features.ai

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.prilatix.bjjcoach.data.model.ai.AiImageAttachment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Opens the system picker for one image and hands its bytes to the caller. */
@Stable
class AiImagePicker internal constructor(private val open: ((AiImageAttachment) -> Unit) -> Unit) {
    /** [onPicked] runs once the image is read; a cancelled or unreadable pick calls nothing. */
    fun launch(onPicked: (AiImageAttachment) -> Unit) = open(onPicked)
}

/**
 * The AI chat's image picker. Registered where the shell composes it, so it outlives the chat
 * sheet while the picker activity is on top.
 */
@Composable
fun rememberAiImagePicker(): AiImagePicker {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The caller waiting for the pick; only the latest launch is answered.
    val pending = remember { mutableStateOf<((AiImageAttachment) -> Unit)?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val onPicked = pending.value
        pending.value = null
        if (uri == null || onPicked == null) return@rememberLauncherForActivityResult
        scope.launch {
            val resolver = context.contentResolver
            val bytes = withContext(Dispatchers.IO) {
                runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
            } ?: return@launch
            onPicked(AiImageAttachment(bytes, resolver.getType(uri) ?: "image/jpeg"))
        }
    }
    return remember(launcher) {
        AiImagePicker { onPicked ->
            pending.value = onPicked
            launcher.launch("image/*")
        }
    }
}
