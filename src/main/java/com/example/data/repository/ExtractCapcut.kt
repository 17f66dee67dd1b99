/*
 * Hands the trimmed link to CapCutExtractor.extract, returning whatever it yields.
 */
package com.example.data.repository

import com.example.engine.CapCutExtractor

suspend fun MediaRepository.extractCapcut(trimmed: String) =
    CapCutExtractor.extract(trimmed)
