package com.tallavex.stoneylanguagedictionary.models

import java.io.Serializable

/**
 * Only id is non-null, and every other field may be null.
 */
data class Tag(var id : Int,
               var description: String?,
               var count: Int?,
               var deleted_at: String?,
               var created_at: String?,
               var updated_at: String?) : Serializable
