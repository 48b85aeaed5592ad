// A plain stand-in for Google Play services' map initializer (its map renderer can't be had here):
// there is nothing to load, so it calls back at once with the renderer asked for. It draws nothing.
package com.google.android.gms.maps

import android.content.Context

object MapsInitializer {
    enum class Renderer { LEGACY, LATEST }

    fun initialize(context: Context, preferredRenderer: Renderer, callback: (Renderer) -> Unit) {
        callback(preferredRenderer)
    }
}
