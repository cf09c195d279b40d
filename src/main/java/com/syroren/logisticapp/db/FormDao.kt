/*
 * Access to form_entity: insert one entity at a time, read a batch starting from the lowest id,
 * and delete a list in one transaction.
 */
package com.syroren.logisticapp.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction

@Dao
interface FormDao {

    @Query("select * from form_entity order by id asc limit :limit")
    fun getTopByLimit(limit : Int) : List<FormEntity>

    @Transaction
    @Delete
    fun deleteData(data: List<FormEntity>)

    @Insert(onConflict = REPLACE)
    fun insertData(e: FormEntity)

}
