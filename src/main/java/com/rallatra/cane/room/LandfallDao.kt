/*
 * Room data access for the Landfall table. The three queries run synchronously and return plain
 * values, so callers run them off the main thread. Insert, delete and update are suspend
 * functions.
 */
package com.rallatra.cane.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface LandfallDao {

    @Query("SELECT * FROM Landfall")
        fun getAllLandfalls(): List<Landfall>

    /**
     * This matches the landfall's own id column, not stormId. With no % in the argument, LIKE
     * matches whole ids, ignoring ASCII case.
     */
    @Query("SELECT * FROM Landfall WHERE id LIKE :stormId")
        fun getLandfallsForStormId(stormId: String): List<Landfall>

    @Query("SELECT EXISTS(SELECT 1 FROM Landfall WHERE id = :id)")
        fun landfallExists(id: String): Boolean

    /**
     * REPLACE removes any row with the same id before inserting, so the same call both adds and
     * overwrites.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addLandfall(landfall: Landfall)

    @Delete
    suspend fun deleteLandfall(landfall: Landfall)

    @Update
    suspend fun updateLandfallDetails(landfall: Landfall)

}
