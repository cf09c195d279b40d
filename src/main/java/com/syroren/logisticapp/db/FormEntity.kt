package com.syroren.logisticapp.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.syroren.logisticapp.FormRequest

@Entity(tableName = "form_entity")
class FormEntity {
    /**
     * Id 0 marks an unsaved row; Room generates the real id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id = 0L
    @ColumnInfo(name = "data")
    var data : FormRequest? = null
}
