package com.example.data.api

/**
 * Where the cloud extractor runs and the key it expects. Neither is built into the app: both are
 * read on every access from the system properties vidnexo.cloud.baseUrl and vidnexo.cloud.apiKey,
 * and are "" when unset.
 */
object VidNexoConfig {
    val baseUrl: String
        get() = System.getProperty("vidnexo.cloud.baseUrl").orEmpty().trim().trimEnd('/')

    val apiKey: String
        get() = System.getProperty("vidnexo.cloud.apiKey").orEmpty().trim()
}
