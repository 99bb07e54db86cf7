package com.prilatix.bjjcoach.designsystem.theme

/** Jiu-jitsu belt ranks in ascending order (lists and filters rely on this order). */
enum class BeltLevel(val label: String) {
    White("White"),
    Blue("Blue"),
    Purple("Purple"),
    Brown("Brown"),
    Black("Black"),
}
