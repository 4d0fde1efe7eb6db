/*
 * Gives screens the bag's rows as LiveData and runs each write on the IO dispatcher in
 * viewModelScope, so pending writes are cancelled with the view model.
 */
package com.jalnemex.toyopay.data.local.room

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CartViewModel(application: Application) : AndroidViewModel(application) {

    private val cartDao = AppDatabase.getInstance(application).cartDao()
    /**
     * This is taken once, at construction; observers see every later write through this same
     * LiveData.
     */
    val allproducts: LiveData<List<ProductEntity>> = cartDao.getAll()

    /**
     * Returns the launched Job, so a caller can wait for the write; the method returns before the
     * row is stored.
     */
    fun insert(product: ProductEntity): Job = viewModelScope.launch(Dispatchers.IO) {
        cartDao.insert(product)
    }

    fun updateCart(product: ProductEntity): Job = viewModelScope.launch(Dispatchers.IO) {
        cartDao.update(product)
    }

    fun deleteCart(product: ProductEntity): Job = viewModelScope.launch(Dispatchers.IO) {
        cartDao.delete(product)
    }

    fun deleteAllCart(): Job = viewModelScope.launch(Dispatchers.IO) {
        cartDao.deleteAll()
    }
}
