/*
 * Passes the trimmed link to bilibiliEngine and returns its result unchanged.
 */
package com.example.data.repository

suspend fun MediaRepository.extractBilibili(trimmed: String) =
    bilibiliEngine.extractMedia(trimmed)
