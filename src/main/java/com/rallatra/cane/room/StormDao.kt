/*
 * Room data access for the Storm table. getAllStorms returns LiveData that Room queries again
 * whenever Storm changes. The other queries run once, synchronously, and writes are suspend
 * functions.
 */
package com.rallatra.cane.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface StormDao {

    @Query("SELECT * FROM Storm")
    fun getAllStorms(): LiveData<List<Storm>>

    @Query("SELECT * FROM Storm")
    fun getAllStormsDirect(): List<Storm>

    /**
     * The term is wrapped in % on both sides for a substring match on either name. For example,
     * "kat" matches "Katrina", because SQLite LIKE ignores ASCII case.
     */
    @Query("SELECT * FROM Storm WHERE name LIKE '%' || :searchString || '%' OR fullName LIKE '%' || :searchString  || '%'")
    fun findStorm(searchString: String): List<Storm>

    /**
     * Returns null when nothing matches. If several rows match, Room returns the first.
     */
    @Query("SELECT * FROM Storm WHERE id LIKE :stormId")
    fun getStormById(stormId: String): Storm?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addStorm(storm: Storm)

    @Delete
    suspend fun deleteStorm(storm: Storm)

    @Update
    suspend fun updateStormDetails(storm: Storm)

}
