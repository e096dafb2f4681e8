package com.brarevex.activities.home

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.brarevex.models.Message

/**
 * Lists are never mutated in place. `value +=` and `value -=` assign new lists, which is what lets
 * Compose see the change.
 */
class HomeViewModel(
    val allMessengers: List<Messenger>,
    active: List<Messenger>,
    val onSaveMessenger: (messenger: Messenger) -> Unit,
    val onRemoveMessenger: (messenger: Messenger) -> Unit
) : ViewModel() {
    val activeMessengers = mutableStateOf(active)
    /**
     * Computed once at construction, using data class equality on both name and url.
     */
    val inactiveMessengers = mutableStateOf(allMessengers.filter { !activeMessengers.value.contains(it) })
    /**
     * Keyed by messenger name.
     */
    val messages = mutableStateOf<Map<String, List<Message>>>(mapOf())
    val fullScreenOn = mutableStateOf(false)
    val canLoadAd = mutableStateOf(false)
    val bannerClosed = mutableStateOf(false)
    val topWebsites: MutableState<List<Website>> = mutableStateOf(emptyList())
    val searchFilter = mutableStateOf("")
    /**
     * Active messengers whose name, and messages whose title, contain the filter, ignoring case.
     */
    val searchResults = derivedStateOf {
        val filter = searchFilter.value
        activeMessengers.value.filter { it.name.contains(filter, true) } +
                messages.value.values.flatten().filter { it.title.contains(filter, true) }
    }
    /**
     * All messengers' messages, one per url, since Home keys them by url.
     */
    val newMessages = derivedStateOf { Items(messages.value.values.flatten().distinctBy { it.url }) }
    val upcomingEvents = derivedStateOf { Items(activeMessengers.value) }

    class Items<T>(val data: List<T>)

    /**
     * The duplicate check compares name only, while the removal below matches on name and url
     * together.
     */
    fun addActiveMessenger(messenger: Messenger) {
        for (it in activeMessengers.value) {
            if (it.name == messenger.name) {
                // Messenger is already active
                return
            }
        }
        // Move this element from the inactive list to the active list
        activeMessengers.value += messenger
        inactiveMessengers.value -= messenger
        onSaveMessenger.invoke(messenger)
    }

    fun removeMessenger(messenger: Messenger) {
        // Moves the stored active instance rather than the argument. The callback still receives
        // the argument. Nothing happens if the name is not active.
        for (it in activeMessengers.value) {
            if (it.name == messenger.name) {
                // Move this element from the active list to the inactive list
                activeMessengers.value -= it
                inactiveMessengers.value += it
                onRemoveMessenger.invoke(messenger)
                // Stops after the first name match.
                break
            }
        }

    }

    fun setMessages(messengerName: String, messages: List<Message>){
        Log.d("HomeViewModel", "setMessages: $messengerName ${messages.size}")
        // Replaces any earlier list for this name.
        this.messages.value += Pair(messengerName, messages)
    }
}
