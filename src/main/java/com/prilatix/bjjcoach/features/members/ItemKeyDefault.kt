/*
 * Accepts any item and always returns null, so it gives no key.
 */
package com.prilatix.bjjcoach.features.members

internal object ItemKeyDefault {
    operator fun invoke(item: Any?): Any? = null
}
