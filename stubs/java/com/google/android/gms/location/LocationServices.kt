// A plain stand-in for Google Play services' fused location provider (a device service that can't
// be had here): it answers from Android's own LocationManager, so a run can give the device a
// place there.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager

object LocationServices {
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(private val context: Context) {
    /**
     * The newest last known location over LocationManager's providers, or null when none has one.
     * Without location permission LocationManager throws SecurityException here.
     */
    val lastLocation: Task<Location?>
        get() {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return Task(manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        }
}

/** A task that has already succeeded: a listener is called at once. */
class Task<T> internal constructor(val result: T) {
    val isSuccessful = true

    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> {
        listener(this)
        return this
    }
}
