/*
 * Defines a closed set of three gender options for model data.
 */
package com.prilatix.bjjcoach.data.model

enum class Gender { Male, Female, Other }
