/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.prilatix.bjjcoach.features.inventory

object InventoryFeature
