/*
 * Room DAO for the track table, with blocking reads filtered by advisoryId or id and suspend
 * writes.
 */
package com.rallatra.cane.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface TrackDao {

    @Query("SELECT * FROM track WHERE advisoryId=:advisoryId ORDER BY seq ASC")
    fun getTracksForAdvisoryId(advisoryId: String): List<Track>

    @Query("SELECT COUNT(*) FROM track WHERE advisoryId=:advisoryId")
    fun getTrackCountForAdvisoryId(advisoryId: String): Int

    /**
     * id is the primary key, so this returns at most one row, or null when none matches.
     */
    @Query("SELECT * FROM track WHERE id=:compoundId ORDER BY seq ASC")
    fun getTrackWithCompoundId(compoundId: String): Track?

    @Query("SELECT * FROM track ORDER BY advisoryId ASC")
    fun getAllTracks(): List<Track>

    /**
     * REPLACE removes any existing row with the same id before inserting, so addTrack also serves
     * as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addTrack(track: Track)

    @Update
    suspend fun updateTrackDetails(track: Track)

    @Delete
    suspend fun deleteTrack(track: Track)
}
