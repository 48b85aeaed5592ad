/*
 * Room entity for one landfall row, made Parcelable through Parcelize so it can be passed in a
 * Bundle or Intent. It holds the position and readings for that landfall, along with the storm's
 * id, name and year stored on the row itself.
 */
package com.rallatra.cane.room

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity
data class Landfall(
        @PrimaryKey     var id: String,
                        var seq: Int, // Landfall sequence number
                        var dateString: String,
                        var lat: Double,
                        var lng: Double,
                        var hWidth: Int,
                        var tWidth: Int,
                        var sust: Int,
                        var press: Int,
                        var stormId: String, // Storm id
                        var stormName: String, // Storm name
                        var year: Int // Year
): Parcelable
