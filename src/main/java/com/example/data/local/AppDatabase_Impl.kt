/*
 * Implements the abstract database for Room: it creates, drops and validates the single
 * download_items table, registers that table with the invalidation tracker and with
 * clearAllTables, and hands out one lazily built DownloadDao_Impl. Room calls createOpenDelegate
 * when a connection opens. The delegate creates tables in a fresh file and runs the pre-migrate
 * hook before upgrades. It then compares the live table with the expected layout. The table name
 * and column list are repeated in several methods here, so they must change together.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = arrayOf("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL"))
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first downloadDao call and reused afterwards; lazy's default mode synchronizes,
   * so concurrent callers get the same DAO.
   */
  private val _downloadDao: Lazy<DownloadDao> = lazy {
    DownloadDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 2 matches the @Database annotation; the first hash is also the value written into
    // room_master_table below, so editing one without the other makes the stored and expected
    // identities disagree.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "926ce7fd7b2769765b2a4190f3e68504", "2d0405262d7db40d45aa85daf61c101c") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS keeps this harmless if the table is already present; AUTOINCREMENT means
        // ids of deleted rows are not handed out again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `download_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `author` TEXT NOT NULL, `platformName` TEXT NOT NULL, `mediaType` TEXT NOT NULL, `originalUrl` TEXT NOT NULL, `fileUrl` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `fileSizeFormatted` TEXT NOT NULL, `durationFormatted` TEXT NOT NULL, `rawJson` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '926ce7fd7b2769765b2a4190f3e68504')")
      }

      // Only the entity table is dropped; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `download_items`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on every open, so the DAO's Flow queries re-emit after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsDownloadItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, NOT NULL flag, primary key position (1 for id, 0
        // elsewhere) and default value; null means no declared default.
        _columnsDownloadItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("author", TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("platformName", TableInfo.Column("platformName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("mediaType", TableInfo.Column("mediaType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("originalUrl", TableInfo.Column("originalUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("fileUrl", TableInfo.Column("fileUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("coverUrl", TableInfo.Column("coverUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("fileSizeFormatted", TableInfo.Column("fileSizeFormatted", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("durationFormatted", TableInfo.Column("durationFormatted", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("rawJson", TableInfo.Column("rawJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItems.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDownloadItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDownloadItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDownloadItems: TableInfo = TableInfo("download_items", _columnsDownloadItems,
            _foreignKeysDownloadItems, _indicesDownloadItems)
        // Reads the table as it actually exists in the opened file; equality compares columns,
        // foreign keys and indices, so an extra column or a changed type fails validation.
        val _existingDownloadItems: TableInfo = TableInfo.read(connection, "download_items")
        if (!_infoDownloadItems.equals(_existingDownloadItems)) {
          return ValidationResult(false, """
                  |download_items(com.example.data.local.DownloadEntity).
                  | Expected:
                  |""".trimMargin() + _infoDownloadItems + """
                  |
                  | Found:
                  |""".trimMargin() + _existingDownloadItems)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // download_items is the only observed table; there are no shadow or view tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "download_items")
  }

  public override fun clearAllTables() {
    // false means there are no foreign keys to disable during the clear, which empties
    // download_items only.
    super.performClear(false, "download_items")
  }

  protected override
      fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The converters are whatever DownloadDao_Impl reports, registered under the DAO interface.
    _typeConvertersMap.put(DownloadDao::class, DownloadDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * This hook and createAutoMigrations both return empty collections, so version changes fall back
   * to the destructive rebuild set in AppDatabase.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun downloadDao(): DownloadDao = _downloadDao.value
}
