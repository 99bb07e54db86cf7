/*
 * Fills the session form's member and group states from the members repository, leaving each state
 * unchanged when its call fails or returns null data.
 */
package com.prilatix.bjjcoach.features.schedule.sheets

import androidx.compose.runtime.MutableState

import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.features.members.MembersRepository

internal suspend fun loadSessionFormData(
    membersRepository: MembersRepository,
    members: MutableState<List<Member>>,
    groups: MutableState<List<String>>,
) {
    val mResult = membersRepository.list()
    if (mResult is AppResult.Success) {
        mResult.data?.let { data ->
            members.value = data
        }
    }
    val gResult = membersRepository.listGroups()
    if (gResult is AppResult.Success) {
        val data = gResult.data ?: return
        // Group names are sorted, e.g. [Kids, Adults] becomes [Adults, Kids].
        groups.value = data.map { it.name }.sorted()
    }
}
