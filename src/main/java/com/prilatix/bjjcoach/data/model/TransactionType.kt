/*
 * Kinds of transaction; category mapping yields only Income or Expense.
 */
package com.prilatix.bjjcoach.data.model

enum class TransactionType { Income, Expense, Unknown }
