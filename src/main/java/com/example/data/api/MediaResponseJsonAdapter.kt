/*
 * Converts MediaResponse objects to and from JSON objects using Moshi. fromJson matches each
 * incoming key against the options table by position, reads the value with one of four shared
 * delegate adapters, and clears the bit for that position in a 32-bit mask. After the object
 * closes, the mask decides between calling the constructor directly and calling, by reflection,
 * the constructor that fills in defaults. toJson writes the same 25 properties in the same order,
 * and the cached reflective constructor is the only state kept between calls.
 */
package com.example.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MediaResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MediaResponse>() {
  /**
   * The position of each key here is the index selectName returns, and fromJson ties index n to
   * its when branch and to mask bit n. Inserting, removing or reordering a key means renumbering
   * those branches and their masks together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "error", "title",
      "author", "platform", "duration", "media_type", "thumbnail", "cover", "thumbnail_url", "images",
      "image_urls", "image_download_urls", "play_url", "audio_play_url", "video_download_url",
      "audio_download_url", "video_1080_url", "video_720_url", "video_480_url", "paired_audio_url",
      "fallback_mp4_url", "preview_30s_url", "filename", "source")

  /**
   * Each delegate is looked up once per adapter instance. The last argument is the property name
   * Moshi puts in error messages. The string adapter serves all 19 string properties and the list
   * adapter the three list properties.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  /**
   * javaObjectType requests the boxed Double, so a JSON null reads as null instead of failing as a
   * primitive.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "duration")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "images")

  /**
   * fromJson fills this the first time a default is needed. Volatile makes the stored reference
   * visible to other threads, and a thread that still reads null just looks the constructor up
   * again and stores it.
   */
  @Volatile
  private var constructorRef: Constructor<MediaResponse>? = null

  /**
   * The text only names the adapter and its target type for logs; 35 is merely the builder's
   * starting capacity.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MediaResponse").append(')') }

  /**
   * The reader must be positioned at the start of an object, or beginObject throws.
   */
  override fun fromJson(reader: JsonReader): MediaResponse {
    // Starting at -1 sets every bit, meaning "use the default". Reading a property clears its bit,
    // even when the JSON value is null.
    var mask0 = -1
    // If "ok" never appears, bit 0 stays set and the constructor's own default for ok replaces
    // this false.
    var ok: Boolean? = false
    var error: String? = null
    var title: String? = null
    var author: String? = null
    var platform: String? = null
    var duration: Double? = null
    var mediaType: String? = null
    var thumbnail: String? = null
    var cover: String? = null
    var thumbnailUrl: String? = null
    var images: List<String>? = null
    var imageUrls: List<String>? = null
    var imageDownloadUrls: List<String>? = null
    var playUrl: String? = null
    var audioPlayUrl: String? = null
    var videoDownloadUrl: String? = null
    var audioDownloadUrl: String? = null
    var video1080Url: String? = null
    var video720Url: String? = null
    var video480Url: String? = null
    var pairedAudioUrl: String? = null
    var fallbackMp4Url: String? = null
    var preview30sUrl: String? = null
    var filename: String? = null
    var source: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // ok is non-nullable, so an explicit JSON null fails with a JsonDataException that names
          // the property and path; it is not treated as absent.
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          // 0xfffffffe is every bit except bit 0. Each later branch clears the bit matching its
          // index, so index 5 (duration) uses 0xffffffdf.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          author = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          platform = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          duration = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          mediaType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          thumbnail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          cover = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          thumbnailUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // A missing "images" key and "images": null both leave null here. Only the second clears
          // bit 10, so only a missing key lets the constructor default apply.
          images = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          imageUrls = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          imageDownloadUrls = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          playUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          audioPlayUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          videoDownloadUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          audioDownloadUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          video1080Url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          video720Url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          video480Url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          pairedAudioUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          fallbackMp4Url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          preview30sUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          filename = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unknown key and its whole value are dropped, nested objects included, so extra
          // fields do not stop parsing unless the reader is set to fail on unknown names.
          reader.skipValue()
        }
      }
    }
    // A repeated key overwrites the earlier value, and its bit is simply cleared again.
    reader.endObject()
    // 0xfe000000 has only the top 7 bits set, which happens only when all 25 keys were read at
    // least once. For example, a body with every key but "source" leaves bit 24 set, giving
    // 0xff000000, so the reflective branch runs.
    if (mask0 == 0xfe000000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MediaResponse(
        ok = ok!!,
        error = error,
        title = title,
        author = author,
        platform = platform,
        duration = duration,
        mediaType = mediaType,
        thumbnail = thumbnail,
        cover = cover,
        thumbnailUrl = thumbnailUrl,
        images = images,
        imageUrls = imageUrls,
        imageDownloadUrls = imageDownloadUrls,
        playUrl = playUrl,
        audioPlayUrl = audioPlayUrl,
        videoDownloadUrl = videoDownloadUrl,
        audioDownloadUrl = audioDownloadUrl,
        video1080Url = video1080Url,
        video720Url = video720Url,
        video480Url = video480Url,
        pairedAudioUrl = pairedAudioUrl,
        fallbackMp4Url = fallbackMp4Url,
        preview30sUrl = preview30sUrl,
        filename = filename,
        source = source
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      var localConstructor = this.constructorRef
      // After the first lookup, later calls reuse the cached constructor.
      if (localConstructor == null) {
        // The parameter types follow the 25 properties in declaration order, then the Int mask and
        // the marker type. ok uses primitive boolean because the property is a non-nullable
        // Boolean. Any property added to MediaResponse must appear here in the same place, or the
        // lookup throws NoSuchMethodException.
        localConstructor = MediaResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, String::class.java,
            String::class.java, String::class.java, String::class.java, Double::class.javaObjectType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            List::class.java, List::class.java, List::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // For each set bit in mask0, the constructor ignores the value passed (null, or the false
      // placeholder for ok) and uses that parameter's default instead. The trailing null fills the
      // marker slot.
      return localConstructor.newInstance(ok, error, title, author, platform, duration, mediaType,
          thumbnail, cover, thumbnailUrl, images, imageUrls, imageDownloadUrls, playUrl,
          audioPlayUrl, videoDownloadUrl, audioDownloadUrl, video1080Url, video720Url, video480Url,
          pairedAudioUrl, fallbackMp4Url, preview30sUrl, filename, source, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: MediaResponse?) {
    // A null MediaResponse is rejected; callers that need null written must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written in options order. Whether null values appear as "key": null or are
    // left out depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("author")
    nullableStringAdapter.toJson(writer, value_.author)
    writer.name("platform")
    nullableStringAdapter.toJson(writer, value_.platform)
    writer.name("duration")
    nullableDoubleAdapter.toJson(writer, value_.duration)
    writer.name("media_type")
    nullableStringAdapter.toJson(writer, value_.mediaType)
    writer.name("thumbnail")
    nullableStringAdapter.toJson(writer, value_.thumbnail)
    writer.name("cover")
    nullableStringAdapter.toJson(writer, value_.cover)
    writer.name("thumbnail_url")
    nullableStringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.name("images")
    // Lists are written as JSON arrays of strings; a null list is handled like a null string.
    nullableListOfStringAdapter.toJson(writer, value_.images)
    writer.name("image_urls")
    nullableListOfStringAdapter.toJson(writer, value_.imageUrls)
    writer.name("image_download_urls")
    nullableListOfStringAdapter.toJson(writer, value_.imageDownloadUrls)
    writer.name("play_url")
    nullableStringAdapter.toJson(writer, value_.playUrl)
    writer.name("audio_play_url")
    nullableStringAdapter.toJson(writer, value_.audioPlayUrl)
    writer.name("video_download_url")
    nullableStringAdapter.toJson(writer, value_.videoDownloadUrl)
    writer.name("audio_download_url")
    nullableStringAdapter.toJson(writer, value_.audioDownloadUrl)
    writer.name("video_1080_url")
    nullableStringAdapter.toJson(writer, value_.video1080Url)
    writer.name("video_720_url")
    nullableStringAdapter.toJson(writer, value_.video720Url)
    writer.name("video_480_url")
    nullableStringAdapter.toJson(writer, value_.video480Url)
    writer.name("paired_audio_url")
    nullableStringAdapter.toJson(writer, value_.pairedAudioUrl)
    writer.name("fallback_mp4_url")
    nullableStringAdapter.toJson(writer, value_.fallbackMp4Url)
    writer.name("preview_30s_url")
    nullableStringAdapter.toJson(writer, value_.preview30sUrl)
    writer.name("filename")
    nullableStringAdapter.toJson(writer, value_.filename)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.endObject()
  }
}
