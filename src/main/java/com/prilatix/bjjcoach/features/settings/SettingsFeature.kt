/*
 * Empty singleton object with no members or state of its own.
 */
package com.prilatix.bjjcoach.features.settings

object SettingsFeature
