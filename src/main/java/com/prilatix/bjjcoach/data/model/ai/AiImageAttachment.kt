package com.prilatix.bjjcoach.data.model.ai

/** A picked photo, already read, sent with the next message. Compared by identity. */
class AiImageAttachment(
    val bytes: ByteArray,
    val mimeType: String,
)
