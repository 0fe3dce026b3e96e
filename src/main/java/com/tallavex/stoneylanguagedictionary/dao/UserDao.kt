/*
 * Room access to the locally stored user rows.
 */
package com.tallavex.stoneylanguagedictionary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.tallavex.stoneylanguagedictionary.models.User

@Dao
interface UserDao {

    /**
     * The query selects every row, and Room returns the first one as the current user.
     */
    @Query("SELECT * FROM user")
    fun getCurrentUser(): User

    @Insert
    fun insert(user: User)

    @Update
    fun update(user: User)

    @Delete
    fun delete(user: User)

    @Query("DELETE FROM user")
    fun deleteAllUsers()
}
