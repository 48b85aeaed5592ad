/*
 * Room table row for one advisory, keyed by an id string the caller must supply because it is not
 * generated; Parcelize lets it be passed between Android components.
 */
package com.rallatra.cane.room

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity
 data class Advisory(

    @PrimaryKey(autoGenerate = false)
    var id: String,

    var name: String,

    var stormId: String,

    var seq: Int,

    var lat: Double,

    var lng: Double,

    var dateString: String,

    var sust: Int,

    var gust: Int,

    var motion: String,

    var dir: Int,

    var speed: Int,

    var press: Int,

    var hWidth: Int,

    var tWidth: Int
): Parcelable
