/*
 * Room database holding the form_entity table, storing its FormRequest column through Converters;
 * formDao is its only accessor.
 */
package com.syroren.logisticapp.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters

@Database(entities = [FormEntity::class], exportSchema = false, version = 1)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun formDao(): FormDao
}
