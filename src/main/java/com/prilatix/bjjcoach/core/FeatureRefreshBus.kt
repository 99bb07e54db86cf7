package com.prilatix.bjjcoach.core

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells screens that another screen changed data they show. Nothing is replayed: only collectors
 * active at the time of a change reload, a ViewModel created later loads fresh data anyway.
 */
object FeatureRefreshBus {
    private val _transactions = signal()
    val transactions: Flow<Unit> = _transactions.asSharedFlow()

    private val _sessions = signal()
    val sessions: Flow<Unit> = _sessions.asSharedFlow()

    private val _events = signal()
    val events: Flow<Unit> = _events.asSharedFlow()

    private val _members = signal()
    val members: Flow<Unit> = _members.asSharedFlow()

    private val _merch = signal()
    val merch: Flow<Unit> = _merch.asSharedFlow()

    fun notifyTransactionsChanged() {
        _transactions.tryEmit(Unit)
    }

    fun notifySessionsChanged() {
        _sessions.tryEmit(Unit)
    }

    fun notifyEventsChanged() {
        _events.tryEmit(Unit)
    }

    fun notifyMembersChanged() {
        _members.tryEmit(Unit)
    }

    fun notifyMerchChanged() {
        _merch.tryEmit(Unit)
    }

    // One pending signal is enough; tryEmit never suspends or fails.
    private fun signal() = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
}
