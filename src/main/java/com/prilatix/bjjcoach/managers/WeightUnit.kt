/*
 * Weight units by stored code; fromCode ignores case, so "LBS" gives POUNDS, and otherwise returns
 * null.
 */
package com.prilatix.bjjcoach.managers

enum class WeightUnit(val code: String, val displayName: String) {
    KILOGRAMS("kg", "Kilograms (kg)"),
    POUNDS("lbs", "Pounds (lbs)");

    companion object {
        fun fromCode(raw: String?): WeightUnit? = entries.firstOrNull { it.code.equals(raw, ignoreCase = true) }
    }
}
