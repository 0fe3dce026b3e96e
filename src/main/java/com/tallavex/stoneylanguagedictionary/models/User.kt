/*
 * Room entity for table user, also Serializable, holding account and device fields plus an access
 * token.
 */
package com.tallavex.stoneylanguagedictionary.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * id is nullable so Room generates it on insert when it is null.
 */
@Entity(tableName = "user")
data class User (
    @PrimaryKey(autoGenerate = true) var id: Int?,
    var name: String?,
    var email: String?,
    var UDID: String?,
    var device_type: String?,
    var active: Int?,
    var pending: Int?,
    var created_at: String?,
    var updated_at: String?,
    var deleted_at: String?,
    var user_type: String?,
    var user_access: String?,
    var access_token: String?
) : Serializable
