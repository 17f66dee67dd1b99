/*
 * Declares the Room queries over download_items: list reads return Flows ordered newest-first by
 * timestamp, while single-row reads, counts and writes are suspend calls.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {
    @Query("SELECT * FROM download_items ORDER BY timestamp DESC")
    fun getAllDownloads(): Flow<List<DownloadEntity>>

    @Query("SELECT * FROM download_items WHERE mediaType = :type ORDER BY timestamp DESC")
    fun getDownloadsByType(type: String): Flow<List<DownloadEntity>>

    /**
     * REPLACE means an item whose id already exists overwrites that row; the returned Long is the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDownload(item: DownloadEntity): Long

    @Query("DELETE FROM download_items WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM download_items")
    suspend fun clearAll()

    @Query("SELECT * FROM download_items WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): DownloadEntity?

    @Query("SELECT COUNT(*) FROM download_items")
    suspend fun getCount(): Int

    /**
     * Targets the row with the largest timestamp; on an empty table nothing changes.
     */
    @Query("UPDATE download_items SET fileUrl = :localPath WHERE id = (SELECT id FROM download_items WHERE timestamp = (SELECT MAX(timestamp) FROM download_items))")
    suspend fun updateLatestFileUrl(localPath: String)

    @Query("UPDATE download_items SET fileUrl = :localPath WHERE id = :id")
    suspend fun updateFileUrl(id: Long, localPath: String)

    /**
     * Substring match: every row whose originalUrl contains remoteUrl is updated, and % or _
     * inside remoteUrl act as wildcards.
     */
    @Query("UPDATE download_items SET fileUrl = :localPath WHERE originalUrl LIKE '%' || :remoteUrl || '%'")
    suspend fun updateFileUrlByRemoteUrl(remoteUrl: String, localPath: String)

    @Query("UPDATE download_items SET title = :newTitle WHERE id = :id")
    suspend fun updateTitle(id: Long, newTitle: String)
}
