/*
 * Content-type function that returns null for every item, whatever its type.
 */
package com.prilatix.bjjcoach.features.schedule

object DefaultSessionContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
