/*
 * Thin layer over CardDao that passes on the live card list and wraps each single card in a
 * one-element array for the DAO's insert and update.
 */
package com.jalnemex.toyopay.data.local.room.Card

import androidx.lifecycle.LiveData

class CardRepo (private val cardDao: CardDao){

    val allCards: LiveData<List<CardEntity>> = cardDao.getAll()

    suspend fun insert(cardEntity: CardEntity) {
        cardDao.insert(arrayOf(cardEntity))
    }

    suspend fun delete(cardEntity: CardEntity) {
        cardDao.delete(cardEntity)
    }

    suspend fun update(cardEntity: CardEntity) {
        cardDao.update(arrayOf(cardEntity))
    }
}
