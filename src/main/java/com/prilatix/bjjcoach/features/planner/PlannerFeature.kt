/*
 * Declares an empty public singleton object with no members or state.
 */
package com.prilatix.bjjcoach.features.planner

public object PlannerFeature
