/*
 * Room database whose only table is block_list, reached through a process-wide singleton.
 * getInstance builds it on first call while holding the companion's lock and reuses it afterwards.
 * It passes the application context, so no Activity is held. Queries may run on the main thread,
 * and a version change drops and recreates the tables instead of migrating them.
 */
package com.dev.timesup.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [BlockList::class], version = 56, exportSchema = true)
abstract class TimesUpDatabase : RoomDatabase() {

    abstract fun blockListDao(): BlockListDao

    companion object {
        @Volatile
        private var INSTANCE: TimesUpDatabase? = null

        fun getInstance(context: Context): TimesUpDatabase {
            synchronized(this) {
                var database = INSTANCE
                if (database == null) {
                    database = Room.databaseBuilder(
                        context.applicationContext,
                        TimesUpDatabase::class.java,
                        "timesup_database"
                    ).allowMainThreadQueries().fallbackToDestructiveMigration()
                        .build()
                    INSTANCE = database
                }
                return database

            }


        }
    }


}
