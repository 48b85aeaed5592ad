/*
 * Gives Room access to Cone rows keyed by advisory ID: lookups by advisory and sequence,
 * per-advisory counts, a bulk delete, and suspend insert, update and delete for single rows.
 */
package com.rallatra.cane.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ConeDao {

    @Query("select * from cone where advisoryID=:advisoryId order by seq asc")
    fun getConesForAdvisoryId(advisoryId:String):List<Cone>

    @Query("select * from cone order by advisoryID asc")
    fun getAllCones():List<Cone>

    /**
     * limit 1 returns at most one row, and the result is null when none matches.
     */
    @Query("select * from cone where advisoryID = :advisoryId and seq = :seq limit 1")
    fun getConeForAdvisoryIdAndSeq(advisoryId: String, seq: Int):Cone?

    @Update
    suspend fun updateConeDetails(cone: Cone)

    @Delete
    suspend fun deleteCone(cone: Cone)

    @Insert
    suspend fun addCone(cone:Cone)

    /**
     * Not a suspend function, so it blocks the caller until every cone for that advisory is
     * removed.
     */
    @Query("delete from cone where advisoryID=:advisoryId")
    fun deleteConesForAdvisoryId(advisoryId:String)

    @Query("select count(*) from cone where advisoryID=:advisoryId")
    fun getConeCountForAdvisoryId(advisoryId:String):Int
}
