/*
 * Wraps a StormDao so callers can insert or update a storm and return at once, without waiting for
 * the write.
 */
package com.rallatra.cane.room

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StormRepository(val stormDao: StormDao)
{
    val allStorms = MutableLiveData<List<Storm>>()
    val foundStorm = MutableLiveData<Storm>()

    /**
     * Launches start from the Main dispatcher, but each write runs on IO.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    fun addStorm(newStorm: Storm)
    {
        coroutineScope.launch(Dispatchers.IO) {
            stormDao.addStorm(newStorm)
        }
    }

    fun updateStormDetails(newStorm: Storm)
    {
        coroutineScope.launch(Dispatchers.IO) {
            stormDao.updateStormDetails(newStorm)
        }
    }
}
