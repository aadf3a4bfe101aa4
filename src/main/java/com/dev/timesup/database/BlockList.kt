/*
 * Room entity for the block_list table, one row per app, with a disable flag, the app's name and
 * package, and several timing and dialog-count values. All of these values are stored as strings.
 * It is Serializable, so a whole row can be passed between components.
 */
package com.dev.timesup.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "block_list")
class BlockList : Serializable {

    /**
     * Left at 0 so Room assigns the key on insert. The DAO's updates find rows by package_name,
     * not by this id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var isDisable: Boolean = false

    @ColumnInfo(name = "app_name")
    var name: String = ""

    @ColumnInfo(name = "package_name")
    var packageId: String = ""

    @ColumnInfo(name = "date")
    var updateTime: String = ""

    @ColumnInfo(name = "time")
    var time: String = ""

    @ColumnInfo(name = "spend_time")
    var spendTime: String = ""

    @ColumnInfo(name = "last_minimize_date_time")
    var lastMinimizeDateTime: String = ""

    @ColumnInfo(name = "counter_end_time")
    var counterEndTime: String = ""

    @ColumnInfo(name = "time_dialog_count")
    var timeDialogCount: String = ""

    @ColumnInfo(name = "lockout_dialog_count")
    var lockoutDialogCount: String = ""
}
