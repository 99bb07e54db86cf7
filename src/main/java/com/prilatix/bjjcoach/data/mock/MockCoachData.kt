/*
 * Holds in-memory demo data for a martial-arts coach app: members, groups, a seven-day training
 * schedule, events, finance figures, merch stock and orders, and per-member payment, diet and
 * competition histories. The editable collections are Compose snapshot lists, so screens that read
 * them recompose when entries are added, removed or replaced. The id maps and schedule summaries
 * are getters that rebuild from those lists on every read, so they always reflect the current
 * contents. Records link to each other by id strings such as "m3" or "g2", and in a few places by
 * display name or first name. The per-member helpers at the end filter the read-only history lists
 * by member id and return them newest first.
 */
package com.prilatix.bjjcoach.data.mock

import androidx.compose.runtime.mutableStateListOf
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * All demo data for the coach app.
 */
object MockCoachData {

    /**
     * Read once, when the object is first initialised, using the system clock and default time
     * zone. Every relative date below is computed from it, so all seeded dates stay fixed to that
     * day even if the app keeps running past midnight. It must stay declared above the lists that
     * use it, because object properties initialise top to bottom and a later declaration would
     * still be null here.
     */
    private val today: LocalDate = LocalDate.now()

    // ---------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------

    val members: MutableList<MockMember> = mutableStateListOf(
        MockMember(
            id = "m1",
            name = "Andriy Kovalenko",
            belt = BeltLevel.Black,
            groups = listOf("Adults", "Competition"),
            avatarInitials = "AK",
            email = "andriy@prilatix.bjj",
            phone = "+380501234567",
            weightKg = 82.0,
            gender = "Male",
            birthDate = today.minusYears(31),
            joinedOn = today.minusMonths(48)
        ),
        MockMember(
            id = "m2",
            name = "Olena Shevchenko",
            belt = BeltLevel.Brown,
            groups = listOf("Adults"),
            avatarInitials = "OS",
            email = "olena@prilatix.bjj",
            phone = "+380501234568",
            weightKg = 64.0,
            gender = "Female",
            birthDate = today.minusYears(28),
            joinedOn = today.minusMonths(24)
        ),
        MockMember(
            id = "m3",
            name = "Daniil Petrov",
            belt = BeltLevel.Brown,
            groups = listOf("Adults", "No-Gi"),
            avatarInitials = "DP",
            email = "daniil@prilatix.bjj",
            phone = "+380501234569",
            weightKg = 78.0,
            gender = "Male",
            birthDate = today.minusYears(26),
            joinedOn = today.minusMonths(20)
        ),
        MockMember(
            id = "m4",
            name = "Marta Boiko",
            belt = BeltLevel.Purple,
            groups = listOf("Adults"),
            avatarInitials = "MB",
            email = "marta@prilatix.bjj",
            phone = "+380501234570",
            weightKg = 60.0,
            gender = "Female",
            birthDate = today.minusYears(25),
            joinedOn = today.minusMonths(18)
        ),
        MockMember(
            id = "m5",
            name = "Stefan Müller",
            belt = BeltLevel.Purple,
            groups = listOf("Adults", "Competition"),
            avatarInitials = "SM",
            email = "stefan@prilatix.bjj",
            phone = "+380501234571",
            weightKg = 88.0,
            gender = "Male",
            birthDate = today.minusYears(33),
            joinedOn = today.minusMonths(15)
        ),
        MockMember(
            id = "m6",
            name = "Yuki Tanaka",
            belt = BeltLevel.Blue,
            groups = listOf("Adults"),
            avatarInitials = "YT",
            email = "yuki@prilatix.bjj",
            phone = "+380501234572",
            weightKg = 70.0,
            gender = "Male",
            birthDate = today.minusYears(29),
            joinedOn = today.minusMonths(12)
        ),
        MockMember(
            id = "m7",
            name = "Léa Martin",
            belt = BeltLevel.Blue,
            groups = listOf("Adults", "No-Gi"),
            avatarInitials = "LM",
            email = "lea@prilatix.bjj",
            phone = "+380501234573",
            weightKg = 58.0,
            gender = "Female",
            birthDate = today.minusYears(24),
            joinedOn = today.minusMonths(10)
        ),
        MockMember(
            id = "m8",
            name = "Pavlo Hrytsenko",
            belt = BeltLevel.White,
            groups = listOf("Beginners"),
            avatarInitials = "PH",
            email = "pavlo@prilatix.bjj",
            phone = "+380501234574",
            weightKg = 75.0,
            gender = "Male",
            birthDate = today.minusYears(22),
            joinedOn = today.minusMonths(4)
        ),
        MockMember(
            id = "m9",
            name = "Sofia Romano",
            belt = BeltLevel.White,
            groups = listOf("Beginners", "Adults"),
            avatarInitials = "SR",
            email = "sofia@prilatix.bjj",
            phone = "+380501234575",
            weightKg = 62.0,
            gender = "Female",
            birthDate = today.minusYears(21),
            joinedOn = today.minusMonths(3)
        ),
        MockMember(
            id = "m10",
            name = "Ivan Pereira",
            belt = BeltLevel.White,
            groups = listOf("Kids"),
            avatarInitials = "IP",
            email = "ivan@prilatix.bjj",
            phone = "+380501234576",
            weightKg = 38.0,
            gender = "Male",
            birthDate = today.minusYears(11),
            joinedOn = today.minusMonths(6)
        )
    )

    /**
     * Group membership is taken from the group's memberIds, not from each member's own groups
     * list. Editing one therefore does not update the other. For example, "g3" resolves to "m3"
     * and "m7", giving two members. The result keeps the order of memberIds.
     */
    fun membersInGroup(groupId: String): List<MockMember> {
        // An unknown group id gives an empty list rather than an error. If ids were duplicated,
        // find would return the first match.
        val group = groups.find { it.id == groupId } ?: return emptyList()
        // Ids with no matching member are dropped silently, so a member removed from members
        // disappears from every group without memberIds being edited. Each read of membersById
        // builds a fresh map from the current members list.
        return group.memberIds.mapNotNull { id -> membersById[id] }
    }

    /**
     * Rebuilt from members on every access, so it reflects edits made to the snapshot list. If two
     * members shared an id, associateBy would keep the later one.
     */
    val membersById: Map<String, MockMember>
        get() = members.associateBy { it.id }

    // ---------------------------------------------------------------------------
    // Groups / classes
    // ---------------------------------------------------------------------------

    val groups: MutableList<MockGroup> = mutableStateListOf(
        MockGroup(
            id = "g1",
            name = "Adults",
            description = "Main adult class — Gi & No-Gi mix.",
            memberIds = listOf("m1", "m2", "m3", "m4", "m5", "m6", "m7", "m9"),
            createdAt = today.minusMonths(36)
        ),
        MockGroup(
            id = "g2",
            name = "Competition",
            description = "Competition team — invite only.",
            memberIds = listOf("m1", "m5"),
            createdAt = today.minusMonths(20)
        ),
        MockGroup(
            id = "g3",
            name = "No-Gi",
            description = "No-Gi specific drilling and live rounds.",
            memberIds = listOf("m3", "m7"),
            createdAt = today.minusMonths(14)
        ),
        MockGroup(
            id = "g4",
            name = "Beginners",
            description = "Fundamentals — new students only.",
            memberIds = listOf("m8", "m9"),
            createdAt = today.minusMonths(8)
        ),
        MockGroup(
            id = "g5",
            name = "Kids",
            description = "Ages 6 – 12.",
            memberIds = listOf("m10"),
            createdAt = today.minusMonths(24)
        )
    )

    // ---------------------------------------------------------------------------
    // Schedule — week from today
    // ---------------------------------------------------------------------------

    val weekSessions: MutableList<MockTrainingSession> = mutableStateListOf(
        MockTrainingSession(
            id = "s1",
            title = "Adult fundamentals",
            group = "Adults",
            date = LocalDateTime.of(today, LocalTime.of(7, 30)),
            durationMinutes = 75,
            trainingType = "Gi",
            attendeeFirstNames = listOf("Andriy", "Olena", "Daniil", "Marta"),
            gym = "Main mat",
            techniques = listOf("Closed guard", "Hip escape", "Cross collar choke"),
            notes = "Drill the cross-collar from closed guard 3×8 each."
        ),
        MockTrainingSession(
            id = "s2",
            title = "Open mat",
            group = "Adults",
            date = LocalDateTime.of(today, LocalTime.of(12, 0)),
            durationMinutes = 60,
            trainingType = "No-Gi",
            attendeeFirstNames = listOf("Andriy", "Stefan", "Léa"),
            gym = "Main mat",
            techniques = listOf("Wrestle-up", "Leg locks"),
            notes = "Free rolls, light intensity."
        ),
        MockTrainingSession(
            id = "s3",
            title = "Competition class",
            group = "Competition",
            date = LocalDateTime.of(today, LocalTime.of(18, 30)),
            durationMinutes = 90,
            trainingType = "Gi",
            attendeeFirstNames = listOf("Andriy", "Stefan", "Marta"),
            gym = "Main mat",
            techniques = listOf("Berimbolo", "Guard retention", "Knee cut"),
            notes = "Hard rounds — 6×6 min."
        ),
        MockTrainingSession(
            id = "s4",
            title = "Kids beginners",
            group = "Kids",
            date = LocalDateTime.of(today.plusDays(1), LocalTime.of(16, 30)),
            durationMinutes = 45,
            trainingType = "Gi",
            attendeeFirstNames = listOf("Ivan", "Sofia"),
            gym = "Side mat",
            techniques = listOf("Shrimp", "Bridge")
        ),
        MockTrainingSession(
            id = "s5",
            title = "Adult drilling",
            group = "Adults",
            date = LocalDateTime.of(today.plusDays(2), LocalTime.of(19, 0)),
            durationMinutes = 75,
            trainingType = "Gi",
            attendeeFirstNames = listOf("Olena", "Daniil", "Yuki", "Pavlo"),
            gym = "Main mat",
            techniques = listOf("Half guard", "Knee shield")
        ),
        MockTrainingSession(
            id = "s6",
            title = "Open mat",
            group = "Adults",
            date = LocalDateTime.of(today.plusDays(3), LocalTime.of(11, 0)),
            durationMinutes = 90,
            trainingType = "No-Gi",
            attendeeFirstNames = listOf("Andriy", "Stefan", "Daniil"),
            gym = "Main mat",
            techniques = listOf("Single leg", "Headlock escape")
        )
    )

    /**
     * Rebuilt from weekSessions on every read. With duplicate ids, the later session wins.
     */
    val sessionsById: Map<String, MockTrainingSession>
        get() = weekSessions.associateBy { it.id }

    /**
     * Covers exactly seven calendar days, from the init-time today through today plus 6. Sessions
     * dated outside that window are never counted. With the seed data, the counts are 3 for today
     * (s1, s2 and s3), then 1 each for days +1, +2 and +3, and 0 for the remaining three days.
     */
    val weekDays: List<MockScheduleDay>
        get() = (0..6).map { offset ->
            val date = today.plusDays(offset.toLong())
            // Sessions are matched by calendar date only, so the time of day does not matter.
            // isToday is true only for offset 0, which is the init-time date and not the current
            // clock date.
            MockScheduleDay(
                date = date,
                isToday = offset == 0,
                sessionCount = weekSessions.count { it.date.toLocalDate() == date }
            )
        }

    /**
     * Sums the seven per-day counts rather than taking weekSessions.size, so it leaves out
     * sessions beyond the window. The seed data gives 3 + 1 + 1 + 1 = 6.
     */
    val totalWeekSessions: Int
        get() = weekDays.sumOf { it.sessionCount }

    // ---------------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------------

    val events: MutableList<MockEvent> = mutableStateListOf(
        MockEvent(
            id = "e1",
            title = "Open mat — visiting purple belt seminar",
            location = "Prilatix HQ",
            date = LocalDateTime.of(today.plusDays(2), LocalTime.of(10, 0)),
            durationMinutes = 120,
            attendeeFirstNames = listOf("Andriy", "Stefan", "Marta", "Daniil"),
            isCompetition = false,
            notes = "Bring own gi."
        ),
        MockEvent(
            id = "e2",
            title = "European Open — Lisbon",
            location = "Lisbon, Portugal",
            date = LocalDateTime.of(today.plusDays(12), LocalTime.of(9, 0)),
            durationMinutes = 480,
            attendeeFirstNames = listOf("Andriy", "Stefan"),
            isCompetition = true
        ),
        MockEvent(
            id = "e3",
            title = "Belt promotion ceremony",
            location = "Prilatix HQ",
            date = LocalDateTime.of(today.plusDays(20), LocalTime.of(18, 0)),
            durationMinutes = 90,
            attendeeFirstNames = listOf("Olena", "Daniil", "Pavlo", "Sofia"),
            isCompetition = false
        )
    )

    val eventsById: Map<String, MockEvent>
        get() = events.associateBy { it.id }

    // ---------------------------------------------------------------------------
    // Finance
    // ---------------------------------------------------------------------------

    val categories: List<MockCategorySummary> = listOf(
        MockCategorySummary("Memberships", transactionCount = 28, totalIncome = 4240.0, totalExpenses = 0.0),
        MockCategorySummary("Drop-ins", transactionCount = 7, totalIncome = 280.0, totalExpenses = 0.0),
        MockCategorySummary("Merch", transactionCount = 11, totalIncome = 612.0, totalExpenses = 180.0),
        MockCategorySummary("Rent", transactionCount = 1, totalIncome = 0.0, totalExpenses = 1200.0),
        MockCategorySummary("Equipment", transactionCount = 3, totalIncome = 0.0, totalExpenses = 340.0)
    )

    /**
     * An eager value computed once during initialisation from the read-only categories list, not a
     * getter. It must stay declared after categories, or it would sum a list that is not yet set.
     * With the seed data it is 4240 + 280 + 612 + 0 + 0 = 5132.0.
     */
    val totalIncome: Double = categories.sumOf { it.totalIncome }
    /**
     * Computed once in the same way. With the seed data it is 0 + 0 + 180 + 1200 + 340 = 1720.0.
     */
    val totalExpenses: Double = categories.sumOf { it.totalExpenses }
    /**
     * Depends on the two lines above being initialised first. With the seed data it is 5132.0 −
     * 1720.0 = 3412.0. It is a fixed value, so it does not follow later changes to transactions.
     */
    val netAmount: Double = totalIncome - totalExpenses

    /**
     * Amounts are always positive, and isIncome alone sets the direction. categoryId holds the
     * category's display name, such as "Memberships", rather than a separate id.
     * transactionsForCategory relies on that. memberName is null for entries with no counterpart,
     * such as rent.
     */
    val transactions: MutableList<MockTransaction> = mutableStateListOf(
        MockTransaction(
            id = "t1",
            date = today.minusDays(0),
            time = "08:12",
            memberName = "Andriy Kovalenko",
            categoryId = "Memberships",
            amount = 150.0,
            isIncome = true,
            paymentMethod = "Card",
            description = "Monthly fee"
        ),
        MockTransaction(
            id = "t2",
            date = today.minusDays(1),
            time = "11:40",
            memberName = "Olena Shevchenko",
            categoryId = "Memberships",
            amount = 150.0,
            isIncome = true,
            paymentMethod = "Card",
            description = "Monthly fee"
        ),
        MockTransaction(
            id = "t3",
            date = today.minusDays(2),
            time = "10:01",
            memberName = "Daniil Petrov",
            categoryId = "Memberships",
            amount = 150.0,
            isIncome = true,
            paymentMethod = "Cash",
            description = "Monthly fee"
        ),
        MockTransaction(
            id = "t4",
            date = today.minusDays(3),
            time = "19:35",
            memberName = "Pavlo Hrytsenko",
            categoryId = "Drop-ins",
            amount = 40.0,
            isIncome = true,
            paymentMethod = "Cash",
            description = "Drop-in"
        ),
        MockTransaction(
            id = "t5",
            date = today.minusDays(5),
            time = "12:18",
            memberName = "Marta Boiko",
            categoryId = "Merch",
            amount = 65.0,
            isIncome = true,
            paymentMethod = "Card",
            description = "Rashguard L"
        ),
        MockTransaction(
            id = "t6",
            date = today.minusDays(6),
            time = "09:00",
            memberName = null,
            categoryId = "Rent",
            amount = 1200.0,
            isIncome = false,
            paymentMethod = "Bank transfer",
            description = "Monthly rent"
        ),
        MockTransaction(
            id = "t7",
            date = today.minusDays(8),
            time = "16:45",
            memberName = null,
            categoryId = "Equipment",
            amount = 180.0,
            isIncome = false,
            paymentMethod = "Card",
            description = "New mats — partial"
        ),
        MockTransaction(
            id = "t8",
            date = today.minusDays(10),
            time = "20:10",
            memberName = "Léa Martin",
            categoryId = "Memberships",
            amount = 150.0,
            isIncome = true,
            paymentMethod = "Card"
        ),
        MockTransaction(
            id = "t9",
            date = today.minusDays(12),
            time = "13:25",
            memberName = "Stefan Müller",
            categoryId = "Drop-ins",
            amount = 40.0,
            isIncome = true,
            paymentMethod = "Card"
        ),
        MockTransaction(
            id = "t10",
            date = today.minusDays(15),
            time = "17:50",
            memberName = "Yuki Tanaka",
            categoryId = "Memberships",
            amount = 150.0,
            isIncome = true,
            paymentMethod = "Card"
        )
    )

    /**
     * Rebuilt from transactions on every read. With duplicate ids, the later entry wins.
     */
    val transactionsById: Map<String, MockTransaction>
        get() = transactions.associateBy { it.id }

    /**
     * The match is exact and case-sensitive against the display name held in categoryId.
     * "Memberships" returns t1, t2, t3, t8 and t10 in list order, while an unknown name returns an
     * empty list. It reads transactions, not categories, so its count can differ from a summary's
     * transactionCount.
     */
    fun transactionsForCategory(category: String): List<MockTransaction> =
        transactions.filter { it.categoryId == category }

    // ---------------------------------------------------------------------------
    // Merch — shared catalogue, order stats & per-athlete orders
    // ---------------------------------------------------------------------------

    val products: MutableList<MockMerchProduct> = mutableStateListOf(
        MockMerchProduct(
            id = "p1",
            name = "Prilatix Gi A2",
            categoryName = "Gi",
            totalStock = 12,
            isActive = true,
            isLowStock = false,
            description = "Pearl-weave 450 gsm with reinforced knee patches.",
            imageUrl = "https://images.unsplash.com/photo-1599058917212-d750089bc07e?w=600",
            variants = listOf(MockMerchVariant("v1", "White"), MockMerchVariant("v2", "Black")),
            sizes = listOf(
                MockMerchSize("sz1", "A1", 14900, stockOnHand = 4, allowPreorder = false),
                MockMerchSize("sz2", "A2", 14900, stockOnHand = 6, allowPreorder = false),
                MockMerchSize("sz3", "A3", 14900, stockOnHand = 2, allowPreorder = false)
            )
        ),
        MockMerchProduct(
            id = "p2",
            name = "Prilatix Rashguard L",
            categoryName = "No-Gi",
            totalStock = 4,
            isActive = true,
            isLowStock = false,
            description = "Long-sleeve compression rashguard.",
            imageUrl = "https://images.unsplash.com/photo-1554068865-24cecd4e34b8?w=600",
            variants = listOf(MockMerchVariant("v3", "Black")),
            sizes = listOf(
                MockMerchSize("sz4", "M", 5900, stockOnHand = 2, allowPreorder = true),
                MockMerchSize("sz5", "L", 5900, stockOnHand = 2, allowPreorder = true)
            )
        ),
        MockMerchProduct(
            id = "p3",
            name = "Belt — Blue Adult",
            categoryName = "Belts",
            totalStock = 18,
            isActive = true,
            isLowStock = false,
            description = "Heavy weave cotton belt, A1 – A4.",
            imageUrl = null,
            sizes = listOf(
                MockMerchSize("sz6", "A1", 2500, stockOnHand = 4, allowPreorder = false),
                MockMerchSize("sz7", "A2", 2500, stockOnHand = 6, allowPreorder = false),
                MockMerchSize("sz8", "A3", 2500, stockOnHand = 5, allowPreorder = false),
                MockMerchSize("sz9", "A4", 2500, stockOnHand = 3, allowPreorder = false)
            )
        ),
        MockMerchProduct(
            id = "p4",
            name = "Mouthguard",
            categoryName = "Accessories",
            totalStock = 2,
            isActive = true,
            isLowStock = true,
            description = "Boil-and-bite single-jaw mouthguard.",
            imageUrl = null,
            sizes = listOf(MockMerchSize("sz10", "One size", 1200, stockOnHand = 2, allowPreorder = true))
        ),
        MockMerchProduct(
            id = "p5",
            name = "Prilatix Hoodie M",
            categoryName = "Apparel",
            totalStock = 0,
            isActive = false,
            isLowStock = true,
            description = "Heavyweight hoodie — out of stock until restock.",
            imageUrl = "https://images.unsplash.com/photo-1556821840-3a63f95609a7?w=600",
            sizes = listOf(MockMerchSize("sz11", "M", 6500, stockOnHand = 0, allowPreorder = true))
        )
    )

    /**
     * Rebuilt from products on every read. With duplicate ids, the later product wins.
     */
    val productsById: Map<String, MockMerchProduct>
        get() = products.associateBy { it.id }

    /**
     * distinct keeps each name at its first occurrence, so the order follows products. The seed
     * data gives Gi, No-Gi, Belts, Accessories, Apparel. The list is recomputed on each read, so a
     * new product with a new category name appears here automatically.
     */
    val productCategories: List<String>
        get() = products.map { it.categoryName }.distinct()

    /** Rolled-up counts across the seeded athlete orders. */
    val orderStats: MockOrderStats = MockOrderStats(
        totalOrders = 4,
        preOrdered = 1,
        ordered = 1,
        readyForPickup = 1,
        satisfied = 1,
        athleteOrders = 4
    )

    /** Revenue / spend summaries per period. */
    val merchSummaries: Map<MockMerchPeriod, MockMerchSummary> = mapOf(
        MockMerchPeriod.D7 to MockMerchSummary(MockMerchPeriod.D7, 18400, 4900),
        MockMerchPeriod.D30 to MockMerchSummary(MockMerchPeriod.D30, 92500, 27300),
        MockMerchPeriod.D90 to MockMerchSummary(MockMerchPeriod.D90, 246800, 71200)
    )

    /**
     * Prices are whole cents held as Long. A line's total is quantity × unitPriceCents. For
     * example, o2 is 5900 + 2 × 1200 = 8300 cents. Line items refer to products by name and size
     * label, not by product or size id, so renaming a product does not update existing orders.
     */
    val athleteOrders: MutableList<MockMerchOrder> = mutableStateListOf(
        MockMerchOrder(
            id = "o1",
            athleteName = "Andriy Kovalenko",
            createdAt = today.minusDays(1),
            status = MockOrderStatus.ReadyForPickup,
            lineItems = listOf(
                MockMerchOrderLineItem("Prilatix Gi A2", "A2", quantity = 1, unitPriceCents = 14900)
            )
        ),
        MockMerchOrder(
            id = "o2",
            athleteName = "Marta Boiko",
            createdAt = today.minusDays(2),
            status = MockOrderStatus.Ordered,
            lineItems = listOf(
                MockMerchOrderLineItem("Prilatix Rashguard L", "M", quantity = 1, unitPriceCents = 5900),
                MockMerchOrderLineItem("Mouthguard", "One size", quantity = 2, unitPriceCents = 1200)
            )
        ),
        MockMerchOrder(
            id = "o3",
            athleteName = "Stefan Müller",
            createdAt = today.minusDays(4),
            status = MockOrderStatus.PreOrdered,
            lineItems = listOf(
                MockMerchOrderLineItem("Prilatix Hoodie M", "M", quantity = 1, unitPriceCents = 6500)
            )
        ),
        MockMerchOrder(
            id = "o4",
            athleteName = "Léa Martin",
            createdAt = today.minusDays(7),
            status = MockOrderStatus.Satisfied,
            lineItems = listOf(
                MockMerchOrderLineItem("Belt — Blue Adult", "A2", quantity = 1, unitPriceCents = 2500)
            )
        )
    )

    /**
     * Rebuilt from athleteOrders on every read. With duplicate ids, the later order wins.
     */
    val athleteOrdersById: Map<String, MockMerchOrder>
        get() = athleteOrders.associateBy { it.id }

    /** General sales & restock log, newest first. */
    val sales: MutableList<MockMerchSale> = mutableStateListOf(
        MockMerchSale(
            id = "ms1",
            type = MockSaleType.Sale,
            createdAt = today.minusDays(0),
            time = "12:18",
            memberName = "Marta Boiko",
            lineItems = listOf(
                MockMerchOrderLineItem("Prilatix Rashguard L", "L", quantity = 1, unitPriceCents = 5900)
            ),
            notes = "Walk-in sale."
        ),
        MockMerchSale(
            id = "ms2",
            type = MockSaleType.Sale,
            createdAt = today.minusDays(2),
            time = "19:45",
            memberName = "Andriy Kovalenko",
            lineItems = listOf(
                MockMerchOrderLineItem("Prilatix Gi A2", "A2", quantity = 1, unitPriceCents = 14900),
                MockMerchOrderLineItem("Belt — Blue Adult", "A2", quantity = 1, unitPriceCents = 2500)
            )
        ),
        MockMerchSale(
            id = "ms3",
            type = MockSaleType.Restock,
            createdAt = today.minusDays(5),
            time = "10:00",
            memberName = null,
            lineItems = listOf(
                MockMerchOrderLineItem("Mouthguard", "One size", quantity = 24, unitPriceCents = 600)
            ),
            notes = "Bulk restock from supplier."
        ),
        MockMerchSale(
            id = "ms4",
            type = MockSaleType.Sale,
            createdAt = today.minusDays(8),
            time = "16:30",
            memberName = "Stefan Müller",
            lineItems = listOf(
                MockMerchOrderLineItem("Prilatix Hoodie M", "M", quantity = 1, unitPriceCents = 6500)
            )
        )
    )

    /**
     * Rebuilt from sales on every read. With duplicate ids, the later entry wins.
     */
    val salesById: Map<String, MockMerchSale>
        get() = sales.associateBy { it.id }

    // ---------------------------------------------------------------------------
    // Membership payments (subscription history & status)
    // ---------------------------------------------------------------------------

    val memberPayments: List<MockMemberPayment> = listOf(
        // Andriy — active, paying on time
        MockMemberPayment("mp1", "m1", today.minusDays(2), 150.0, "Memberships", MockPaymentStatus.Paid),
        MockMemberPayment("mp2", "m1", today.minusDays(33), 150.0, "Memberships", MockPaymentStatus.Paid),
        MockMemberPayment("mp3", "m1", today.minusDays(63), 150.0, "Memberships", MockPaymentStatus.Paid),
        MockMemberPayment("mp4", "m1", today.plusDays(5), 150.0, "Memberships", MockPaymentStatus.Upcoming),
        // Olena — active
        MockMemberPayment("mp5", "m2", today.minusDays(1), 150.0, "Memberships", MockPaymentStatus.Paid),
        MockMemberPayment("mp6", "m2", today.minusDays(31), 150.0, "Memberships", MockPaymentStatus.Paid),
        // Daniil — overdue
        MockMemberPayment("mp7", "m3", today.minusDays(15), 150.0, "Memberships", MockPaymentStatus.Overdue),
        // Marta — active
        MockMemberPayment("mp8", "m4", today.minusDays(3), 150.0, "Memberships", MockPaymentStatus.Paid),
        // Stefan — overdue
        MockMemberPayment("mp9", "m5", today.minusDays(8), 150.0, "Memberships", MockPaymentStatus.Overdue),
        // Yuki — active
        MockMemberPayment("mp10", "m6", today.minusDays(5), 150.0, "Memberships", MockPaymentStatus.Paid),
        // Léa — active
        MockMemberPayment("mp11", "m7", today.minusDays(10), 150.0, "Memberships", MockPaymentStatus.Paid),
        // Pavlo — active
        MockMemberPayment("mp12", "m8", today.minusDays(2), 150.0, "Memberships", MockPaymentStatus.Paid)
    )

    // ---------------------------------------------------------------------------
    // Diet tracking
    // ---------------------------------------------------------------------------

    val memberDietRecords: List<MockDietRecord> = listOf(
        MockDietRecord("md1", "m1", today.minusDays(0), "High-protein day, no carbs after 7pm", 2200, 180),
        MockDietRecord("md2", "m1", today.minusDays(1), "Pre-comp cut: 1900 kcal", 1900, 160),
        MockDietRecord("md3", "m1", today.minusDays(2), "Recovery — extra carbs around training", 2400, 170),
        MockDietRecord("md4", "m2", today.minusDays(0), "Maintenance phase, balanced macros", 1800, 130),
        MockDietRecord("md5", "m2", today.minusDays(2), "Skipped breakfast, lighter dinner", 1500, 110),
        MockDietRecord("md6", "m3", today.minusDays(0), "Pre-trip prep: light meals", 1700, 125),
        MockDietRecord("md7", "m5", today.minusDays(0), "Competition cut day 3", 1800, 170)
    )

    // ---------------------------------------------------------------------------
    // Competition history (athlete records)
    // ---------------------------------------------------------------------------

    val memberCompetitions: List<MockMemberCompetition> = listOf(
        MockMemberCompetition("mc1", "m1", today.minusDays(45), "European Open", "Lisbon, Portugal", "Gold — Black adult, light-feather"),
        MockMemberCompetition("mc2", "m1", today.minusDays(180), "Pan IBJJF", "Long Beach, USA", "Silver — Black adult"),
        MockMemberCompetition("mc3", "m1", today.minusDays(360), "Worlds No-Gi", "Anaheim, USA", "Bronze — Black adult"),
        MockMemberCompetition("mc4", "m5", today.minusDays(60), "European Open", "Lisbon, Portugal", "Bronze — Purple adult"),
        MockMemberCompetition("mc5", "m5", today.minusDays(220), "Brazilian Nationals", "São Paulo, Brazil", "Silver — Purple adult"),
        MockMemberCompetition("mc6", "m4", today.minusDays(30), "Open Ukraine", "Kyiv, Ukraine", "Gold — Purple female"),
        MockMemberCompetition("mc7", "m2", today.minusDays(90), "Open Ukraine", "Kyiv, Ukraine", "Silver — Brown female")
    )

    // ---------------------------------------------------------------------------
    // Convenience helpers for screens
    // ---------------------------------------------------------------------------

    fun sessionsForMember(memberId: String): List<MockTrainingSession> {
        // The first name is the text before the first space. A name with no space is used whole.
        // An unknown member id returns an empty list. Sessions store attendees as first names
        // only, so every member with the same first name gets the same sessions.
        val firstName = membersById[memberId]?.name?.substringBefore(" ") ?: return emptyList()
        return weekSessions.filter { firstName in it.attendeeFirstNames }
    }

    /**
     * The filter keeps list order, and sortedByDescending is stable, so payments with the same
     * date keep their seeded order. Future Upcoming entries sort first. For "m1" the order is mp4
     * (today + 5), then mp1, mp2, mp3. An unknown id gives an empty list.
     */
    fun paymentsForMember(memberId: String): List<MockMemberPayment> =
        memberPayments.filter { it.memberId == memberId }.sortedByDescending { it.date }

    /**
     * Sorted newest first by date. For "m1" this gives md1 (today), then md2, then md3. Members
     * with no records, such as "m4", get an empty list.
     */
    fun dietRecordsForMember(memberId: String): List<MockDietRecord> =
        memberDietRecords.filter { it.memberId == memberId }.sortedByDescending { it.date }

    /**
     * Sorted newest first by date. For "m1" this gives mc1 (45 days ago), then mc2 (180 days ago),
     * then mc3 (360 days ago). The list is fixed at initialisation, so results never change at
     * runtime.
     */
    fun competitionsForMember(memberId: String): List<MockMemberCompetition> =
        memberCompetitions.filter { it.memberId == memberId }.sortedByDescending { it.date }
}
