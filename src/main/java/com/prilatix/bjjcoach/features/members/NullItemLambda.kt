package com.prilatix.bjjcoach.features.members

/**
 * Maps every item to null; stateless, so one shared instance suffices.
 */
private object NullItemLambda : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
