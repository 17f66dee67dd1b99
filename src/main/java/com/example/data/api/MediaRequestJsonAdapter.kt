/*
 * Moshi adapter that maps MediaRequest to and from a JSON object with a single url key. fromJson
 * matches each name against the options table, skips keys it does not know, and throws when url is
 * null or absent. toJson writes that one field.
 */
package com.example.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MediaRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MediaRequest>() {
    /**
     * selectName returns 0 for url and -1 for any name not in this table.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "url"
    )

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("MediaRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): MediaRequest {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If url appears twice, the later value overwrites the earlier one, and an
                // explicit null throws right away.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                -1 -> {
                    // Both the name and its value must be skipped so that the reader stays
                    // positioned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without a url key reaches this point with url null and fails here.
        return MediaRequest(
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: MediaRequest?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
