/*
 * Opens the data-sources web page through the Compose URI handler, then runs the close callback.
 */
package com.rallatra.cane.compose

import androidx.compose.ui.platform.UriHandler

internal class DataSourcesLinkAction(
    private val uriHandler: UriHandler,
    private val onClose: () -> Unit
) : () -> Unit {
    override fun invoke() {
        uriHandler.openUri("https://tracker.example/data-sources")
        onClose()
    }
}
