/*
 * Lists the kinds a session can take, with Unknown as its default.
 */
package com.prilatix.bjjcoach.data.model

enum class TrainingType {
    Technique, Sparring, Conditioning, Drilling, OpenMat, CompetitionPrep, Private, Unknown
}
