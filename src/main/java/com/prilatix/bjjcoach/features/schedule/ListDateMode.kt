package com.prilatix.bjjcoach.features.schedule

/**
 * Which date range the list region shows.
 */
private enum class ListDateMode { Month, Today }
