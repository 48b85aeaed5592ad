/*
 * Room database over six storm tables, opened once per process through a locked, lazily built
 * singleton. The schema version comes from BuildConfig. On first creation, Room copies the bundled
 * asset file to seed the on-device database.
 */
package com.rallatra.cane.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.rallatra.cane.BuildConfig

@Database(
    entities = [
        Storm::class,
        Advisory::class,
        Track::class,
        Landfall::class,
        Warning::class,
        Cone::class
    ],
    version = BuildConfig.DB_VERSION
)
abstract class StormDatabase : RoomDatabase() {

    abstract fun stormDao(): StormDao
    abstract fun advisoryDao(): AdvisoryDao
    abstract fun trackDao(): TrackDao
    abstract fun landfallDao(): LandfallDao
    abstract fun warningDao(): WarningDao
    abstract fun coneDao(): ConeDao

    companion object {
        @Volatile
        private var INSTANCE: StormDatabase? = null

        fun getInstance(context: Context): StormDatabase =
            synchronized(this) {
                // The first caller builds and caches the instance inside the lock, and later
                // callers get the cached one. Main-thread queries are allowed, so Room will not
                // throw when DAOs are called on the UI thread.
                INSTANCE ?: Room
                    .databaseBuilder(context.applicationContext, StormDatabase::class.java, "storm_database.db")
                    .createFromAsset("database/storm_database.db")
                    .allowMainThreadQueries()
                    .build().also { INSTANCE = it }
            }
    }
}
