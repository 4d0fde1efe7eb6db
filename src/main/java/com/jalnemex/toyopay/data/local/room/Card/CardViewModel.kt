/*
 * Connects UI code to the card table. On creation it takes the CardDao from the shared
 * AppDatabase, builds a CardRepo and exposes that repository's LiveData list. Each write runs on
 * the IO dispatcher in viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.jalnemex.toyopay.data.local.room.Card

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.jalnemex.toyopay.data.local.room.AppDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CardViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: CardRepo
    val allCards: LiveData<List<CardEntity>>

    /**
     * Both fields are val and must be set here, and allCards can only be read once repository
     * exists.
     */
    init {
        val dao = AppDatabase.getInstance(application).cardDao()
        repository = CardRepo(dao)
        allCards = repository.allCards
    }

    // Launching a Coroutine

    fun insert(cardEntity: CardEntity): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.insert(cardEntity)
    }

    fun deleteCard(cardEntity: CardEntity): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.delete(cardEntity)
    }

    fun updateCard(cardEntity: CardEntity): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.update(cardEntity)
    }
}
