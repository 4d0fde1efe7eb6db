package com.jalnemex.toyopay.utils

import android.app.Activity
import android.widget.Toast

object Extensions {
    fun toast(activity: Activity, msg:String){
        Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show()
    }

    fun Activity.cardXXGen(card:String):String{
        val l=card.length
        for(c in 0 until l){
            card[c]
        }
        return "**** **** **** "
    }

}
