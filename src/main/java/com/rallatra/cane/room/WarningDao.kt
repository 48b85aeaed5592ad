/*
 * Room access to stored warnings: looks up one warning by advisory, type, group and seq, lists an
 * advisory's warnings by ascending seq, and stores warnings.
 */
package com.rallatra.cane.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WarningDao {

    /**
     * `group` is quoted because GROUP is an SQL keyword; with no matching row this returns null.
     */
    @Query("SELECT * FROM warning WHERE advID = :advisoryId AND type = :type AND `group` = :group AND seq = :seq LIMIT 1")
    fun getWarningForAdvisoryIdTypeGroupAndSeq(advisoryId: String, type: String, group: Int, seq: Int): Warning?

    @Query("SELECT * FROM warning WHERE advID = :advisoryId ORDER BY seq ASC")
    fun getWarningsForAdvisoryId(advisoryId: String): List<Warning>

    /**
     * A row clashing on a key is replaced, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addWarning(warning: Warning)
}
