package com.prilatix.bjjcoach.features.ai

import androidx.lifecycle.ViewModel
import com.prilatix.bjjcoach.data.model.ai.AiSettings
import com.prilatix.bjjcoach.managers.AiSettingsManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** The AI settings form: edits a draft, which save() stores. */
class AiSettingsViewModel(
    private val manager: AiSettingsManager,
) : ViewModel() {

    private val _draft = MutableStateFlow(manager.settings.value)
    val draft: StateFlow<AiSettings> = _draft.asStateFlow()

    fun updateContext(value: String) = _draft.update { it.copy(context = value) }

    fun updateAddressPreference(value: String) = _draft.update { it.copy(addressPreference = value) }

    fun updateProminentInfo(value: String) = _draft.update { it.copy(prominentInfo = value) }

    fun updateGymReportingNeeds(value: String) = _draft.update { it.copy(gymReportingNeeds = value) }

    fun save() {
        manager.update(_draft.value)
    }

    /** Starts the draft again from what is stored, dropping edits closed without saving. */
    fun reset() {
        _draft.value = manager.settings.value
    }
}
