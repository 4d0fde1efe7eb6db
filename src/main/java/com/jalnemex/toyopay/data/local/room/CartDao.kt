/*
 * Room queries and writes on cart_table. Writes suspend, while getAll returns LiveData that Room
 * refreshes after each change to the table.
 */
package com.jalnemex.toyopay.data.local.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface CartDao {

    @Query("SELECT * FROM cart_table")
    fun getAll(): LiveData<List<ProductEntity>>

    /**
     * A product whose pId is already stored replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(product: ProductEntity)

    @Update
    suspend fun update(product: ProductEntity)

    @Delete
    suspend fun delete(product: ProductEntity)

    @Query("DELETE FROM cart_table")
    suspend fun deleteAll()
}
