package com.prilatix.bjjcoach.data.mock

import java.time.LocalDate

/**
 * Класс для примера транзакций
 */
data class MockTransaction(
    val id: String,
    val date: LocalDate,
    val time: String,
    val memberName: String?,
    val categoryId: String, // ID категории из категорий расходов/доходов
    val amount: Double,
    val isIncome: Boolean,
    val paymentMethod: String,
    val notes: String = "",
    val description: String = ""
)
