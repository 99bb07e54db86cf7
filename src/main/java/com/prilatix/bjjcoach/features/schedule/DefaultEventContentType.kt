package com.prilatix.bjjcoach.features.schedule

import kotlin.jvm.internal.Lambda

// Default `contentType` for items(): every event gets a null content type.
internal object DefaultEventContentType : Lambda<Any?>(1), kotlin.jvm.functions.Function1<Any?, Any?> {
    /**
     * Ignores its argument, so every event shares the same null content type.
     */
    override operator fun invoke(item: Any?): Any? = null
}
