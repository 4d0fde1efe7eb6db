package com.jalnemex.toyopay.data.local.room.Card

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "card_table")

class CardEntity(
    var nameCH: String,
    var number: String,
    var exp: String,
    var cvv: String,
    var brandC: String
) {

    /**
     * Left at 0, this lets Room assign a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

}
