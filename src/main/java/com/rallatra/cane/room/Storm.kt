/*
 * Room entity for one storm, made Parcelable through Parcelize. Besides its key, it holds the
 * storm's names, sequence, year, region, scale and begin and end strings. It also has minimum and
 * maximum latitude and longitude, and peak wind, pressure, speed and width values. Every field is
 * a mutable var, so a loaded Storm can be edited and written back through
 * StormDao.updateStormDetails.
 */
package com.rallatra.cane.room

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * As a data class, equals compares every field. StormDao's delete and update find the row by id
 * alone.
 */
@Parcelize
@Entity
data class Storm(
        @PrimaryKey     var id: String,
                        var name: String,
                        var fullName: String,
                        var seq: Int,
                        var year: Int,
                        var region: String,
                        var scale: Double,
                        var beginString: String,
                        var endString: String,
                        var minLat: Double, // 'minLat'
                        var maxLat: Double, // 'maxLat'
                        var minLng: Double,  // 'minLng'
                        var maxLng: Double,  // 'maxLng'
                        var maxSust: Int,  // 'maxSust'
                        var maxGust: Int,  // 'maxGust'
                        var minPress: Int,  // 'minPress'
                        var maxSpeed: Int,  // 'maxSpeed'
                        var maxHWidth: Int,  // 'maxHWidth'
                        var maxTWidth: Int  // 'maxTWidth'
): Parcelable
