/*
 * Room entity and Parcelable for one point of an advisory's track, keyed by a string id and
 * ordered within its advisory by seq. Each point carries coordinates, a date string, and integer
 * sust, gust, dir, speed, press, hWidth and tWidth values, plus a motion string.
 */
package com.rallatra.cane.room

import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "track")
data class Track (
    @PrimaryKey @NonNull var id: String,
    @ColumnInfo(name = "advisoryId") var advisoryId: String,
    @ColumnInfo(name = "seq") var seq: Int,
    @ColumnInfo(name = "lat") var lat: Double,
    @ColumnInfo(name = "lng") var lng: Double,
    @ColumnInfo(name = "dateString") var dateString: String,
    @ColumnInfo(name = "sust") var sust: Int,
    @ColumnInfo(name = "gust") var gust: Int,
    @ColumnInfo(name = "motion") var motion: String,
    @ColumnInfo(name = "dir") var dir: Int,
    @ColumnInfo(name = "speed") var speed: Int,
    @ColumnInfo(name = "press") var press: Int,
    @ColumnInfo(name = "hWidth") var hWidth: Int,
    @ColumnInfo(name = "tWidth") var tWidth: Int
) : Parcelable
