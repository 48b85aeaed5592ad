package com.rallatra.cane

/** What Android's build generates for the app; this build has none, so it is written here. */
object BuildConfig {
    /** Room schema version of both databases, and the user_version of the bundled database asset. */
    const val DB_VERSION = 1
}
