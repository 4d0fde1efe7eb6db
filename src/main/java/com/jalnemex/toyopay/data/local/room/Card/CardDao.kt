/*
 * Room data-access interface for card_table. It offers a LiveData query of every card plus suspend
 * insert, update and delete calls.
 */
package com.jalnemex.toyopay.data.local.room.Card

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface CardDao {

    @Query("SELECT * FROM card_table")
    fun getAll(): LiveData<List<CardEntity>>

    /**
     * With REPLACE, inserting a card whose id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(card: Array<CardEntity>)

    @Update
    suspend fun update(card: Array<CardEntity>)

    @Delete
    suspend fun delete(card: CardEntity)

}
