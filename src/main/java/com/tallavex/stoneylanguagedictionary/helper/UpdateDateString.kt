/*
 * Stores and reads the last update time as text in SessionManager.
 */
package com.tallavex.stoneylanguagedictionary.helper

import java.text.SimpleDateFormat
import java.util.Date

class UpdateDateString(manager: SessionManager) {
    private var sessionManager: SessionManager = manager

    fun setDateInSessionManager(date: Date) {
        // HH is the 24-hour clock, so 2:05 pm becomes 14:05:00, in the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val updateDate = dateFormat.format(date)

        sessionManager.lastUpdatedAt = updateDate
    }

    fun getDateFromSessionManager(): String {
        val lastUpdateDate = sessionManager.lastUpdatedAt

        val askDate: String
        // if lastupdate date is null the return today's date of update
        if (lastUpdateDate == null) {
            val today = Date()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            askDate = dateFormat.format(today)
        } else {
            askDate = lastUpdateDate
        }
        return askDate
    }
}
