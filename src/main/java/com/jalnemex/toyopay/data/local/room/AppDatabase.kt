/*
 * Opens one Room database, app_database, holding the card and cart tables, and hands out its two
 * DAOs; every caller shares the single instance that getInstance builds.
 */
package com.jalnemex.toyopay.data.local.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.jalnemex.toyopay.data.local.room.Card.CardDao
import com.jalnemex.toyopay.data.local.room.Card.CardEntity

@Database(entities = [CardEntity::class, ProductEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun cardDao(): CardDao

    abstract fun cartDao(): CartDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The volatile field is read without a lock, then read again inside it, so two threads
         * racing on first use still build only one database.
         */
        fun getInstance(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext, AppDatabase::class.java, "app_database"
            ).build().also { INSTANCE = it }
        }
    }
}
