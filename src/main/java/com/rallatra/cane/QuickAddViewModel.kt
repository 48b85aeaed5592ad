/*
 * Holds the state for a storm search dialog. On construction it opens the storm database, wraps
 * its DAO in a repository, and starts a background load of all storms into Compose state. The
 * search text and the searching flag are exposed read-only over private mutable flows.
 */
package com.rallatra.cane

import android.app.Application

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel

import com.rallatra.cane.room.Storm
import com.rallatra.cane.room.StormDatabase
import com.rallatra.cane.room.StormRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class QuickAddViewModel(application: Application) : AndroidViewModel(application) {

    val canePreferences = CanePreferences(application.applicationContext)
    var stormDatabase: StormDatabase = StormDatabase.getInstance(application)
    // State, so an open dialog shows the list when the loading thread delivers it.
    var allStormsList: List<Storm> by mutableStateOf(listOf())
    var stormRepository: StormRepository

    init {
        // Must be assigned before getAllStorms, because the loading thread reads the repository.
        stormRepository = StormRepository(stormDatabase.stormDao())
        getAllStorms()
    }

    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    /**
     * Captures whatever list allStormsList holds at this point. Later assignments by the loading
     * thread do not update this flow.
     */
    private val _storms = MutableStateFlow(allStormsList)

    fun clearSearchText() {
        _searchText.value = ""
    }

    fun onSearchTextChange(text: String) {
        _searchText.value = text
    }

    fun getAllStorms() =
        Thread {
            // The query runs on a new plain thread, and each call starts another one. The result
            // reaches the UI only through this state assignment.
            allStormsList = stormRepository.stormDao.getAllStormsDirect()
        }.start()


}
