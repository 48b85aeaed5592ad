/*
 * Gives the menu screen a preferences object and a storm repository, both built when the ViewModel
 * is created.
 */
package com.rallatra.cane

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallatra.cane.room.StormDatabase
import com.rallatra.cane.room.StormRepository

/**
 * ViewModel for the menu screen
 */
@Suppress("DEPRECATION")
class MenuViewModel(
    application: Application
) :
    AndroidViewModel(application) {

    val canePreferences: CanePreferences = CanePreferences(application.applicationContext)

    var stormDatabase: StormDatabase
    var stormRepository: StormRepository

    init {
        stormDatabase = StormDatabase.getInstance(application)
        // The repository wraps this database's DAO, so the database must be assigned first.
        stormRepository = StormRepository(stormDatabase.stormDao())
    }
}
