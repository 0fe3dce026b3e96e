/*
 * Room entity mapped to table tag, and also Serializable.
 */
package com.tallavex.stoneylanguagedictionary.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * id is a primary key set by the caller; all other columns may be null.
 */
@Entity(tableName = "tag")
data class Tag(@PrimaryKey var id : Int,
               var description: String?,
               var count: Int?,
               var deleted_at: String?,
               var created_at: String?,
               var updated_at: String?) : Serializable
