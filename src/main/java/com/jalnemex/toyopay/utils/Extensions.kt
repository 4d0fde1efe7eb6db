/*
 * Small Activity helpers; toast shows msg briefly against the given activity.
 */
package com.jalnemex.toyopay.utils

import android.app.Activity
import android.widget.Toast

object Extensions {
    fun toast(activity: Activity, msg:String){
        Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show()
    }

    fun Activity.cardXXGen(card:String):String{
        return "**** **** **** "
    }

}
