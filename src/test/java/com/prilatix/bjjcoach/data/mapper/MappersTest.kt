/*
 * Checks the mappers between backend DTOs, app models and outgoing requests. It covers renamed
 * fields and lenient parsing, where bad or blank values become null, Unknown or a default. It also
 * covers time-zone conversion of timestamps and round trips from model to request and back. Each
 * test runs with the default zone and locale replaced beforehand and restored afterwards, so
 * results that depend on the device are fixed. The last test decodes a whole list envelope with
 * BackendJson to cover unknown keys and explicit nulls.
 */
package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.MemberDto
import com.prilatix.bjjcoach.data.dto.PaginatedEnvelope
import com.prilatix.bjjcoach.data.dto.PlannerEventDto
import com.prilatix.bjjcoach.data.dto.TrainingSessionDto
import com.prilatix.bjjcoach.data.dto.TransactionDto
import com.prilatix.bjjcoach.data.model.ConditioningType
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.data.model.Gender
import com.prilatix.bjjcoach.data.model.PaymentMethod
import com.prilatix.bjjcoach.data.model.PlannerEventKind
import com.prilatix.bjjcoach.data.model.PlannerEventStatus
import com.prilatix.bjjcoach.data.model.TransactionCategory
import com.prilatix.bjjcoach.data.model.TransactionType
import com.prilatix.bjjcoach.data.model.TrainingType
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import com.prilatix.bjjcoach.networking.BackendJson
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** Wire DTO -> model -> request, as the repositories and forms use them. */
class MappersTest {
    /**
     * JVM-wide defaults saved here; without the restore they would leak into later test classes.
     */
    private lateinit var zone: TimeZone
    private lateinit var locale: Locale

    @Before
    fun fixDeviceZone() {
        zone = TimeZone.getDefault()
        locale = Locale.getDefault()
        // A device two hours ahead of UTC in March, so offsets have to be converted.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Helsinki"))
        // Fixes the language of formatted text such as the month in memberSince.
        Locale.setDefault(Locale.US)
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    @Test
    fun memberIsReadUnderTheNamesTheScreensUse() {
        val member = MemberDto(
            id = "m1", name = "Ana Silva", phone = "+351 900", belt = "purple", gender = "Female",
            dateOfBirth = "1990-04-02T00:00:00Z", weight = 61.5, groups = listOf("Adults", "Comp"),
            division = "Adult", weightClass = "Light", createdAt = "2024-03-05T23:30:00-05:00",
        ).toDomain()

        assertEquals(BeltLevel.Purple, member.belt)
        assertEquals(Gender.Female, member.gender)
        assertEquals(61.5, member.weightKg!!, 0.0)
        assertEquals(listOf("Adults", "Comp"), member.groups)
        assertEquals(LocalDate.of(1990, 4, 2), member.dateOfBirth)
        // 23:30 at -05:00 plus five hours is 04:30 UTC on the next day.
        assertEquals(Instant.parse("2024-03-06T04:30:00Z"), member.createdAt)
        assertEquals("Female", member.sex)
        assertEquals("Adult", member.ageGroup)
        assertEquals("Light", member.weightBracket)
        assertEquals("+351 900", member.phoneNumber)
        // The 6th, not the 5th written with the -05:00 offset, so memberSince comes from the
        // converted instant; 04:30 UTC is 06:30 on the +02:00 device, still the same day.
        assertEquals("6 Mar 2024", member.memberSince)
    }

    @Test
    fun badMemberFieldsBecomeEmptyInsteadOfFailing() {
        // Each field is bad in its own way: a belt value the mapper does not accept, a blank
        // gender, and a createdAt that is not a timestamp. Missing groups are also covered.
        val member = MemberDto(id = "m2", name = "Bo", belt = "Green", gender = " ", createdAt = "yesterday").toDomain()

        assertNull(member.belt)
        assertNull(member.gender)
        assertEquals(emptyList<String>(), member.groups)
        assertNull(member.createdAt)
        assertNull(member.memberSince)
    }

    @Test
    fun sessionKeepsGroupRoundsAndItsLocalStartTime() {
        val session = TrainingSessionDto(
            id = "s1", title = "Fundamentals", date = "2024-03-05T18:00:00+01:00", duration = -5,
            trainingType = " open mat ", groupName = "Adults", roundsCount = 6, roundDuration = 300,
            conditioningTypes = listOf("Strength", "yoga"),
        ).toDomain()

        // 18:00 at +01:00 is 19:00 on a +02:00 device.
        assertEquals(LocalDateTime.of(2024, 3, 5, 19, 0), session.date)
        // A negative duration is clamped to zero.
        assertEquals(Duration.ZERO, session.duration)
        // Surrounding spaces and lower case are accepted for the training type.
        assertEquals(TrainingType.OpenMat, session.trainingType)
        assertEquals("Adults", session.group)
        assertEquals(6, session.roundsCount)
        // roundDuration is read as seconds (300 gives 5 minutes), whereas duration is read as
        // minutes (60 gives 60 minutes below).
        assertEquals(Duration.ofMinutes(5), session.roundDuration)
        // An unrecognised entry stays in its place as Unknown instead of being dropped, so the
        // list keeps its length.
        assertEquals(listOf(ConditioningType.Strength, ConditioningType.Unknown), session.conditioningTypes)

        // Without an offset the time is taken as written.
        val plain = TrainingSessionDto(id = "s2", title = "Open", date = "2024-03-05T18:00", duration = 60).toDomain()
        assertEquals(LocalDateTime.of(2024, 3, 5, 18, 0), plain.date)
        assertEquals(Duration.ofMinutes(60), plain.duration)
        assertEquals(TrainingType.Unknown, plain.trainingType)
    }

    @Test
    fun eventParsesKindStatusAndTimesAndWritesThemBack() {
        val event = PlannerEventDto(
            id = "e1", name = "Promotion", date = "2024-06-01T22:30:00-03:00", startTime = "09:05:30",
            endTime = "late", eventType = "BELT CEREMONY", status = "postponed", location = "Main mat",
        ).toDomain()

        // A date stays the day it was written, whatever the device zone.
        assertEquals(LocalDate.of(2024, 6, 1), event.date)
        assertEquals(LocalTime.of(9, 5, 30), event.startTime)
        // An end time that cannot be parsed becomes null rather than failing the whole event.
        assertNull(event.endTime)
        assertEquals(PlannerEventKind.BeltCeremony, event.eventType)
        // "postponed" is expected to read as Scheduled.
        assertEquals(PlannerEventStatus.Scheduled, event.status)

        val request = event.copy(status = PlannerEventStatus.Cancelled).toRequest()
        assertEquals("2024-06-01", request.date)
        // Requests drop the seconds: 09:05:30 is sent as 09:05.
        assertEquals("09:05", request.startTime)
        // The kind arrived in upper case but is written back in title case.
        assertEquals("Belt Ceremony", request.eventType)
        assertEquals("cancelled", request.status)
    }

    @Test
    fun everyCategorySurvivesASaveAndReload() {
        // Other is left out here because its free text cannot come back from the wire; it is
        // checked separately below.
        val categories = TransactionCategory.mainCategories.filterNot { it is TransactionCategory.Other } +
            TransactionCategory.inventoryCategories + TransactionCategory.gymExpenseCategories
        for (category in categories) {
            val sent = transaction(category).toCreateRequest()
            // Only type and category go back through a DTO, so the round trip rests on the wire
            // label alone.
            val reloaded = TransactionDto(id = "t1", type = sent.type, category = sent.category).toDomain()
            // The category's label is the assertion message, naming whichever category failed.
            assertEquals(category.label, category, reloaded.category)
        }
        // Free text has no wire label of its own.
        val other = transaction(TransactionCategory.Other("Sponsorship")).toCreateRequest()
        assertEquals("Other", other.category)
    }

    @Test
    fun transactionFieldsAreParsedLeniently() {
        val tx = TransactionDto(
            id = "t2", type = "INCOME", currency = " ", category = " membership FEES ", paymentMethod = "bank transfer",
            date = "2024-03-31T23:00:00Z", paidForMonth = "2024-03-01",
        ).toDomain()
        assertEquals(TransactionType.Income, tx.type)
        // A blank currency falls back to EUR.
        assertEquals("EUR", tx.currency)
        assertEquals(TransactionCategory.MembershipFees, tx.category)
        assertEquals(PaymentMethod.BankTransfer, tx.paymentMethod)
        // 23:00 UTC is already the next day on the device, but the date keeps the written day.
        assertEquals(LocalDate.of(2024, 3, 31), tx.date)

        val bare = TransactionDto(id = "t3", paymentMethod = "crypto").toDomain()
        assertEquals(TransactionType.Unknown, bare.type)
        // A missing category becomes Other with placeholder text, and an unknown payment method
        // becomes PaymentMethod.Other.
        assertEquals(TransactionCategory.Other("Uncategorised"), bare.category)
        assertEquals(PaymentMethod.Other, bare.paymentMethod)
        // A blank payment method becomes null, unlike an unknown one.
        assertNull(TransactionDto(id = "t4", paymentMethod = "  ").toDomain().paymentMethod)

        val request = bare.copy(description = " ", paidForMonth = LocalDate.of(2024, 2, 1)).toCreateRequest()
        // An Unknown type is sent as Expense.
        assertEquals("Expense", request.type)
        assertEquals("Other", request.category)
        // The model has no date, so the request carries today's date; the expectation is computed
        // at run time.
        assertEquals(LocalDate.now().toString(), request.date)
        assertEquals("2024-02-01", request.paidForMonth)
        // A blank description is sent as null rather than as spaces.
        assertNull(request.description)
    }

    @Test
    fun listBodyDecodesWithUnknownKeysAndNullDefaults() {
        // Explicit nulls for currency and isRecurring plus an unknown key "extra"; decoding must
        // not fail, and the defaults must apply.
        val body = """{"data":[{"id":"t5","amount":12.5,"currency":null,"isRecurring":null,"extra":1}],"total":1,"limit":500,"offset":0}"""
        val page = BackendJson.decodeFromString(PaginatedEnvelope.serializer(TransactionDto.serializer()), body)
        val tx = page.data.single().toDomain()
        assertEquals("EUR", tx.currency)
        assertEquals(false, tx.isRecurring)
        assertEquals(12.5, tx.amount, 0.0)
    }

    /**
     * A minimal transaction. A category with its own allowed transaction type uses it; any other
     * category gets Expense.
     */
    private fun transaction(category: TransactionCategory) = FinanceTransaction(
        id = "t1",
        type = category.allowedTransactionType ?: TransactionType.Expense,
        amount = 10.0,
        currency = "EUR",
        category = category,
        date = LocalDate.of(2024, 3, 1),
    )
}
