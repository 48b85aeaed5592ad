/*
 * Reads and writes Advisory rows through Room: the plain queries block the calling thread and
 * return lists, one row or counts, while update, delete and insert are suspend functions for
 * coroutines.
 */
package com.rallatra.cane.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface AdvisoryDao {

    @Query("select * from advisory order by stormId asc")
    fun getAllAdvisories(): List<Advisory>

    /**
     * id is a String, so rows come back in text order, where an id of 10 sorts before 9.
     */
    @Query("select * from advisory where stormId = :stormId order by id asc")
    fun getAdvisoriesForStormId(stormId:String): List<Advisory>

    @Query("select * from advisory where id = :advisoryId")
    fun getAdvisoryById(advisoryId:String): Advisory?

    @Query("select count(*) from advisory where stormId = :stormId")
    fun getAdvisoryCountForStormId(stormId:String): Int

    /**
     * max compares the ids as text and gives null when the storm has no rows.
     */
    @Query("select max(id) from advisory where stormId = :stormId")
    fun getMaxAdvisoryForStorm(stormId:String): String?

    @Update
    suspend fun updateAdvisoryDetails(advisory: Advisory)

    @Delete
    suspend fun deleteAdvisory(advisory: Advisory)

    /**
     * Room's default conflict rule aborts, so inserting an id that already exists fails.
     */
    @Insert
    suspend fun addAdvisory(advisory:Advisory)
}
