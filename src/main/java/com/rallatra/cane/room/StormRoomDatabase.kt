/*
 * Room database declaring the same six entities, DAOs, file name and seed asset as StormDatabase.
 * It does not allow main-thread queries, so Room throws if its DAOs are queried on the UI thread.
 */
package com.rallatra.cane.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.rallatra.cane.BuildConfig

@Database(entities = [Storm::class, Advisory::class, Track::class, Landfall::class, Warning::class, Cone::class], version = BuildConfig.DB_VERSION)
abstract class StormRoomDatabase : RoomDatabase() {

    abstract fun stormDao() : StormDao
    abstract fun advisoryDao() : AdvisoryDao
    abstract fun trackDao() : TrackDao
    abstract fun landfallDao() : LandfallDao
    abstract fun warningDao() : WarningDao
    abstract fun coneDao() : ConeDao

    companion object {
        @Volatile
        private var INSTANCE: StormRoomDatabase? = null

        /**
         * The lock on the companion serializes concurrent first calls. INSTANCE is only assigned
         * after build succeeds, so a failed build leaves it null for the next call to retry.
         */
        fun getInstance(context: Context): StormRoomDatabase = synchronized(this) {
            INSTANCE ?: Room
                .databaseBuilder(context.applicationContext, StormRoomDatabase::class.java, "storm_database.db")
                .createFromAsset("database/storm_database.db")
                .build().also { INSTANCE = it }
        }
    }
}
