/*
 * Fetches the member list from the repository and publishes it into the given Compose state.
 */
package com.prilatix.bjjcoach.features.finance.sheets

import androidx.compose.runtime.MutableState

import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.features.members.MembersRepository

private suspend fun loadTransactionMembers(
    membersRepository: MembersRepository,
    members: MutableState<List<Member>>
) {
    val result = membersRepository.list()
    // An error result or null data leaves the previous list in place.
    if (result is AppResult.Success) {
        result.data?.let { members.value = it }
    }
}
