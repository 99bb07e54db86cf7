package com.prilatix.bjjcoach.features.members

/**
 * Marker namespace for the Members feature module.
 */
object MembersFeature
