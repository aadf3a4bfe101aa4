/*
 * Room DAO over block_list. It reads the whole table as a live Flow, reads single values or rows,
 * inserts with REPLACE, and updates or deletes the time and spend columns for a given
 * package_name. The dialog-count setters and removeSpendTime have no WHERE clause and change every
 * row.
 */
package com.dev.timesup.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BlockListDao {

    @Query("SELECT * FROM block_list")
    fun getBlockList(): Flow<List<BlockList>>

    /**
     * Returns 1 if the table has at least one row and 0 if it is empty. LIMIT 1 lets the check
     * stop at the first row.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM block_list LIMIT 1)")
    fun checkBlockList(): Int

    @Query("UPDATE block_list SET isDisable = :isDisable, time = :time WHERE package_name =:packageId")
    fun updateAppStatus(isDisable: Boolean, packageId: String, time: String)

    /**
     * REPLACE applies only on a primary-key clash. With autoGenerate, an id of 0 counts as unset,
     * so a new BlockList is always inserted as a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addToBlock(blockData: BlockList)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addMultipleBlock(blockData: List<BlockList>)

    @Query("UPDATE block_list SET date = :updatedTime, time = :time WHERE package_name =:packageId")
    fun updateBlock(time: String, packageId: String, updatedTime: String)

    @Query("UPDATE block_list SET last_minimize_date_time = :lastUpdatedTime, counter_end_time = :counterEndTime, spend_time = :spendTime WHERE package_name =:packageId")
    fun updateSpendTime(spendTime: String, lastUpdatedTime: String, counterEndTime: String, packageId: String)

    /**
     * No WHERE clause, so the given value is written into spend_time on every row.
     */
    @Query("UPDATE block_list SET spend_time = :spendTime")
    fun removeSpendTime(spendTime: String)

    @Query("UPDATE block_list SET last_minimize_date_time = :updatedTime, counter_end_time = :counterEndTime WHERE package_name =:packageId")
    fun updateMinimizeTime(updatedTime: String, counterEndTime: String, packageId: String)

    @Query("SELECT spend_time FROM block_list WHERE package_name =:packageId")
    fun getSpendTime(packageId: String): String

    @Query("SELECT * FROM block_list WHERE package_name =:packageId")
    fun getBlockData(packageId: String): BlockList

    /**
     * The query adds no wildcards, so the caller must wrap the search text in % to match part of a
     * name.
     */
    @Query("SELECT * FROM block_list WHERE app_name LIKE :search")
    fun getSearchList(search: String): Flow<List<BlockList>>

    @Query("DELETE FROM block_list WHERE package_name =:packageId")
    fun deleteBlock(packageId: String)

    /**
     * Selects the column from all rows but returns one String, so Room returns the value from the
     * first row it reads.
     */
    @Query("SELECT time_dialog_count from block_list")
    fun getTimeDialogCount(): String

    /**
     * Writes the same count to every row, which keeps the value read by getTimeDialogCount the
     * same whichever row comes first.
     */
    @Query("UPDATE block_list SET time_dialog_count = :count")
    fun setTimeDialogCount(count: String)

    @Query("SELECT lockout_dialog_count from block_list")
    fun getLockoutDialogCount(): String


    @Query("UPDATE block_list SET lockout_dialog_count = :count")
    fun setLockoutDialogCount(count: String)
}
