/*
 * Room entity and Parcelable for one warning point with coordinates, type, group and seq, linked
 * to an Advisory through advID.
 */
package com.rallatra.cane.room

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * The cascade deletes a warning's rows when their Advisory is deleted. Inserting a warning whose
 * advID matches no advisory fails.
 */
@Parcelize
@Entity(
    tableName = "warning",
    foreignKeys = [
        ForeignKey(
            entity = Advisory::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("advID"),
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * Because id is not parcelled, an unparcelled Warning has id 0, which autoGenerate treats as
 * unset, so inserting it adds a new row.
 */
data class Warning (
    @ColumnInfo(name = "advID") var advisoryID: String,
    @ColumnInfo(name = "type") var type: String,
    @ColumnInfo(name = "group") var warningGroup: Int,
    @ColumnInfo(name = "seq") var seq: Int,
    @ColumnInfo(name = "lat") var lat: Double,
    @ColumnInfo(name = "lng") var lng: Double
) : Parcelable {
    // Not written to the parcel; assigned by the database
    @PrimaryKey(autoGenerate = true) var id: Int = 0
}
