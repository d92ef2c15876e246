/*
 * Room database with the single RepoBean table at schema version 1, stored as netspeed.db. Each
 * call to initialize() builds a new instance, so the caller keeps one and shares it.
 */
package com.pelnonix.netspeed.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelnonix.netspeed.data.dao.RepoBeanDao
import com.pelnonix.netspeed.service.SharedPrefService

/**
 * With exportSchema false, Room writes no schema file at build time.
 */
@Database(entities = [RepoBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun repoBeanDao(): RepoBeanDao

    companion object {
        private const val DATABASE_NAME = "netspeed.db"

        fun initialize(context: Context, sp: SharedPrefService): AppDatabase {
            // No migrations are added, so raising the version without adding them makes Room throw
            // when the database opens.
            return Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME)
                .build()
        }
    }
}
