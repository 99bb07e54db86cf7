package com.prilatix.bjjcoach.testing

import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.data.dto.MemberDto
import com.prilatix.bjjcoach.data.dto.MemberRequestDto
import com.prilatix.bjjcoach.data.dto.PaginatedEnvelope
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.networking.applyJsonBody
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A coach signed in through AuthManager reaches the backend with the app's own client. */
@RunWith(RobolectricTestRunner::class)
class SignedInBackendTest {

    @Test
    fun signedInCoachAddsAndListsMembers() = runBlocking {
        TestStandIns.signInNewCoach()
        val api = NetworkContainer.backend

        val created = api.client.post(api.resolve("/members")) { applyJsonBody(MemberRequestDto(name = "Sam Rivera")) }
            .body<DataEnvelope<MemberDto>>().data
        val listed = api.client.get(api.resolve("/members?limit=200")).body<PaginatedEnvelope<MemberDto>>().data

        assertEquals(listOf(created.id to "Sam Rivera"), listed.map { it.id to it.name })
    }
}
