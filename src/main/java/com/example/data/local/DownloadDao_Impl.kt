/*
 * Keeps the app's download records in the download_items table. One insert adapter is built once
 * in init, and every other method prepares its own SQL statement on the connection that
 * performSuspending or createFlow hands it, then closes that statement in finally. Writes pass
 * isReadOnly false and inTransaction true, while the suspend reads pass true and false. Both
 * SELECT * queries and getById turn rows into entities through readEntities, so all three build
 * the entity in one place.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = arrayOf("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"))
/**
 * Implementation of DownloadDao in the shape room-compiler emits; every query reads and writes
 * download_items, and the Flow queries re-emit after each write to it.
 */
public class DownloadDao_Impl(
  __db: RoomDatabase,
) : DownloadDao {
  /**
   * The database behind every query below. Both the connection helpers and the insert adapter run
   * against it.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertDownload call, so its SQL text is prepared from
   * one place.
   */
  private val __insertAdapterOfDownloadEntity: EntityInsertAdapter<DownloadEntity>
  init {
    this.__db = __db
    // The positions bound in bind must follow the column list in createQuery, from 1 for id to 12
    // for timestamp. If a column is reordered in one place and not the other, values land in the
    // wrong columns.
    this.__insertAdapterOfDownloadEntity = object : EntityInsertAdapter<DownloadEntity>() {
      // nullif(?, 0) lets SQLite generate the key for id 0.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `download_items` (`id`,`title`,`author`,`platformName`,`mediaType`,`originalUrl`,`fileUrl`,`coverUrl`,`fileSizeFormatted`,`durationFormatted`,`rawJson`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // With nullif, an id of 0 is stored as NULL and SQLite generates the key. Any other id is
      // inserted as given, and under OR REPLACE a row it conflicts with is replaced.
      protected override fun bind(statement: SQLiteStatement, entity: DownloadEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.author)
        statement.bindText(4, entity.platformName)
        statement.bindText(5, entity.mediaType)
        statement.bindText(6, entity.originalUrl)
        statement.bindText(7, entity.fileUrl)
        statement.bindText(8, entity.coverUrl)
        statement.bindText(9, entity.fileSizeFormatted)
        statement.bindText(10, entity.durationFormatted)
        statement.bindText(11, entity.rawJson)
        statement.bindLong(12, entity.timestamp)
      }
    }
  }

  /**
   * Runs as a write inside a transaction and returns the row id of the inserted row. For an entity
   * with id 0, that return value is the only way the caller learns the generated key.
   */
  public override suspend fun insertDownload(item: DownloadEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfDownloadEntity.insertAndReturnId(_connection, item)
    _result
  }

  public override fun getAllDownloads(): Flow<List<DownloadEntity>> {
    // Newest first. Rows with equal timestamps come back in no fixed order.
    val _sql: String = "SELECT * FROM download_items ORDER BY timestamp DESC"
    // Watches only download_items. Each time the table is invalidated the block runs again and
    // prepares a fresh statement, because the previous one was closed.
    return createFlow(__db, false, arrayOf("download_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readEntities(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getDownloadsByType(type: String): Flow<List<DownloadEntity>> {
    // The type must equal the stored mediaType exactly, with no partial matching.
    val _sql: String = "SELECT * FROM download_items WHERE mediaType = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("download_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, type)
        readEntities(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id that matches no row changes nothing and raises no error.
   */
  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM download_items WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row with no condition.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM download_items"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A read-only query with no transaction. When no row has this id, LIMIT 1 with firstOrNull gives
   * null.
   */
  public override suspend fun getById(id: Long): DownloadEntity? {
    val _sql: String = "SELECT * FROM download_items WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        readEntities(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) returns one row, so the else branch only keeps the result at 0 if step reports no
   * row.
   */
  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM download_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          // The count arrives as a Long and is narrowed with toInt, which wraps above
          // Int.MAX_VALUE.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateLatestFileUrl(localPath: String) {
    // Changes the row with the largest timestamp. If several rows share that maximum, the scalar
    // subquery yields only its first id, so only one of them changes. On an empty table MAX is
    // NULL and nothing is updated.
    val _sql: String = "UPDATE download_items SET fileUrl = ? WHERE id = (SELECT id FROM download_items WHERE timestamp = (SELECT MAX(timestamp) FROM download_items))"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, localPath)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only fileUrl, and only for this id. A missing id is a no-op.
   */
  public override suspend fun updateFileUrl(id: Long, localPath: String) {
    val _sql: String = "UPDATE download_items SET fileUrl = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, localPath)
        _stmt.bindLong(2, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateFileUrlByRemoteUrl(remoteUrl: String, localPath: String) {
    val _sql: String = "UPDATE download_items SET fileUrl = ? WHERE originalUrl LIKE '%' || ? || '%'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, localPath)
        _stmt.bindText(2, remoteUrl)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the title and leaves the timestamp alone, so the row keeps its place in the
   * ordered Flows.
   */
  public override suspend fun updateTitle(id: Long, newTitle: String) {
    val _sql: String = "UPDATE download_items SET title = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, newTitle)
        _stmt.bindLong(2, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  // Maps every remaining row of a SELECT * on download_items to an entity.
  private fun readEntities(_stmt: SQLiteStatement): List<DownloadEntity> {
    // Indexes are looked up by column name, so the table's column order does not matter. A missing
    // column throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
    val _columnIndexOfPlatformName: Int = getColumnIndexOrThrow(_stmt, "platformName")
    val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "mediaType")
    val _columnIndexOfOriginalUrl: Int = getColumnIndexOrThrow(_stmt, "originalUrl")
    val _columnIndexOfFileUrl: Int = getColumnIndexOrThrow(_stmt, "fileUrl")
    val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "coverUrl")
    val _columnIndexOfFileSizeFormatted: Int = getColumnIndexOrThrow(_stmt, "fileSizeFormatted")
    val _columnIndexOfDurationFormatted: Int = getColumnIndexOrThrow(_stmt, "durationFormatted")
    val _columnIndexOfRawJson: Int = getColumnIndexOrThrow(_stmt, "rawJson")
    val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
    val _result: MutableList<DownloadEntity> = mutableListOf()
    // Each step moves to the next row. An empty result leaves the list empty and never null.
    while (_stmt.step()) {
      _result.add(DownloadEntity(
          id = _stmt.getLong(_columnIndexOfId),
          title = _stmt.getText(_columnIndexOfTitle),
          author = _stmt.getText(_columnIndexOfAuthor),
          platformName = _stmt.getText(_columnIndexOfPlatformName),
          mediaType = _stmt.getText(_columnIndexOfMediaType),
          originalUrl = _stmt.getText(_columnIndexOfOriginalUrl),
          fileUrl = _stmt.getText(_columnIndexOfFileUrl),
          coverUrl = _stmt.getText(_columnIndexOfCoverUrl),
          fileSizeFormatted = _stmt.getText(_columnIndexOfFileSizeFormatted),
          durationFormatted = _stmt.getText(_columnIndexOfDurationFormatted),
          rawJson = _stmt.getText(_columnIndexOfRawJson),
          timestamp = _stmt.getLong(_columnIndexOfTimestamp)))
    }
    return _result
  }

  public companion object {
    /**
     * The entities use no type converters, so this list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
