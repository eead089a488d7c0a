/*
 * Keeps app settings and session data in one private SharedPreferences file, reached through
 * static getters and setters on the companion object. Each save method opens an editor, writes its
 * key (two for coordinates) and commits synchronously. Each getter reads the key back with a fixed
 * or resource-based default. The password, user id and moderator message go through SimpleCrypto
 * with a key taken from string resources, and their getters return null when decryption fails.
 * Saving the load balancer cookie also stamps a session expiration time that
 * getSessionExpirationTime() later reports.
 */
package com.cyvotor.android.helper

import android.content.Context
import android.content.SharedPreferences

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.library.R

class MyPreferences {
    companion object {
        /**
         * Every key below lives in a single file named by FCApp.applicationId.
         */
        private val MY_PREFERENCES = FCApp.applicationId
        private val USER_ID = "USER_ID"
        private val USER_NAME = "USER_NAME"
        private val PASSWORD = "PASSWORD"
        private val COOKIE = "COOKIE"
        private val LB_COOKIE = "LB_COOKIE"
        private val MESSAGES_LABEL = "MESSAGES_LABEL"
        private val SAVE_PASSWORD = "PASSWORD"
        private val THEME_COLOR = "THEME_COLOR"
        private val NEW_NOTIFICATION_COUNT = "newNotificationsCount"
        private val NEW_NOTIFICATION = "NEW_NOTIFICATION"
        private val IS_REWARDS_ENABLED = "IS_REWARDS_ENABLED"
        private val IS_LOCATION_ENABLED = "IS_LOCATION_ENABLED"
        private val COORDINATE_LAT = "COORDINATE_LAT"
        private val COORDINATE_LNG = "COORDINATE_LNG"
        private val NOTIFICATIONS_LABEL = "NOTIFICATIONS_LABEL"
        private val READ_ONLY = "READ_ONLY"
        private val LAST_CHECKED_TIME = "CHECKED_TIME"
        private val SESSION_EXPIRATION_TIME = "SESSION_EXPIRATION_TIME"
        private val SAVED_MODERATOR_MESSAGE = "SAVED_MODERATOR_MESSAGE4"
        private val ANNOUNCEMENTS_LABEL = "ANNOUNCEMENTS_LABEL"
        private val sharedPreferences: SharedPreferences

        /**
         * Runs on first use of any companion member, so FCApp.application must already be set by
         * then or the !! throws and the companion cannot initialise.
         */
        init {
            sharedPreferences = FCApp.application?.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)!!
        }

        fun saveLoadBalancerCookie(cookie: String) {
            // Session expires ten minutes from now
            saveSessionExpirationTime(System.currentTimeMillis() + QualeVioApi.SESSION_EXPIRATION_DURATION)
            // Two separate commits: the expiration stamp is written before the cookie.
            val editor = sharedPreferences.edit()
            editor.putString(LB_COOKIE, cookie)
            editor.commit()
        }

        fun getLoadbalancerCookie(): String? {
            return sharedPreferences.getString(LB_COOKIE, null)
        }

        fun saveUserName(userName: String) {
            val editor = sharedPreferences.edit()
            editor.putString(USER_NAME, userName)
            editor.commit()
        }

        fun removeUserName() {
            val editor = sharedPreferences.edit()
            // Putting null removes the key, so getUserName() returns null afterwards.
            editor.putString(USER_NAME, null)
            editor.commit()
        }

        fun saveSessionExpirationTime(time: Long) {
            val editor = sharedPreferences.edit()
            editor.putLong(SESSION_EXPIRATION_TIME, time)
            editor.commit()
        }

        fun getSessionExpirationTime(): Long {
            // With no stored stamp the default is the current moment, so a missing value reads as
            // a session expiring right now.
            return sharedPreferences.getLong(SESSION_EXPIRATION_TIME, System.currentTimeMillis())
        }

        fun saveEnabledRewards(isRewardsEnabled: Boolean) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(IS_REWARDS_ENABLED, isRewardsEnabled)
            editor.commit()
        }

        fun isRewardsEnabled(): Boolean {
            return sharedPreferences.getBoolean(IS_REWARDS_ENABLED, false)
        }

        fun removePassword() {
            val editor = sharedPreferences.edit()
            // Putting null removes the key, so getPassword() returns null without trying to
            // decrypt.
            editor.putString(PASSWORD, null)
            editor.commit()
        }

        fun getUserName(): String? {
            return sharedPreferences.getString(USER_NAME, null)
        }

        fun saveAnnouncementsLabel(announcementsLabel: String) {
            val editor = sharedPreferences.edit()
            editor.putString(ANNOUNCEMENTS_LABEL, announcementsLabel)
            editor.commit()
        }

        fun getAnnouncementsLabel(): String {
            // Falls back to the localized announcements title when no label has been saved.
            return sharedPreferences.getString(ANNOUNCEMENTS_LABEL, FCApp.application?.getString(R.string.announcements_title))
        }

        fun saveNotificationsLabel(notificationsLabel: String) {
            val editor = sharedPreferences.edit()
            editor.putString(NOTIFICATIONS_LABEL, notificationsLabel)
            editor.commit()
        }

        fun getNotificationsLabel(): String {
            return sharedPreferences.getString(NOTIFICATIONS_LABEL, FCApp.application?.getString(R.string.notifications_title))
        }

        fun saveModeratorMessage(moderatorMessage: String) {
            // The key string from resources must match the one getModeratorMessage() uses, or the
            // stored text cannot be read back.
            val key = FCApp.application?.getString(R.string.encrypt_key)
            val encryptedMessage = SimpleCrypto.encrypt(key, moderatorMessage)
            val editor = sharedPreferences.edit()
            editor.putString(SAVED_MODERATOR_MESSAGE, encryptedMessage)
            editor.commit()
        }

        fun getModeratorMessage(): String? {
            var plainText: String? = null
            // Returns null both when nothing is stored and when decryption throws, and the
            // exception is only printed.
            sharedPreferences.getString(SAVED_MODERATOR_MESSAGE, null)?.let {
                val key = FCApp.application?.getString(R.string.encrypt_key)
                try {
                    plainText = SimpleCrypto.decrypt(key, it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return plainText
        }

        fun savePassword(password: String) {
            val key = FCApp.application?.getString(R.string.encrypt_key)
            val encryptedPassword = SimpleCrypto.encrypt(key, password)
            val editor = sharedPreferences.edit()
            editor.putString(PASSWORD, encryptedPassword)
            editor.commit()
        }

        fun getPassword(): String? {
            var plainText: String? = null
            // Same decrypt-or-null path as getModeratorMessage(), so callers cannot tell a missing
            // password from an unreadable one.
            sharedPreferences.getString(PASSWORD, null)?.let {
                val key = FCApp.application?.getString(R.string.encrypt_key)?.trim()
                try {
                    plainText = SimpleCrypto.decrypt(key, it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return plainText
        }

        fun saveUserId(userId: String) {
            val key = FCApp.application?.getString(R.string.encrypt_key)
            val encryptedUserId = SimpleCrypto.encrypt(key, userId)
            val editor = sharedPreferences.edit()
            editor.putString(USER_ID, encryptedUserId)
            editor.commit()
        }

        fun getUserId(): String? {
            var plainText: String? = null
            // Same decrypt-or-null path as the password and moderator message.
            sharedPreferences.getString(USER_ID, null)?.let {
                val key = FCApp.application?.getString(R.string.encrypt_key)
                try {
                    plainText = SimpleCrypto.decrypt(key, it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return plainText
        }

        fun saveThemeColor(themeColor: String?) {
            val editor = sharedPreferences.edit()
            // A null colour removes the key, so getThemeColor() falls back to the vermillion
            // resource.
            editor.putString(THEME_COLOR, themeColor)
            editor.commit()
        }

        fun getThemeColor(): String? {
            return sharedPreferences.getString(THEME_COLOR, FCApp.application?.resources?.getString(R.color.vermillion))
        }

        // Property forms of getThemeColor() and getReadOnly(), as Kotlin callers read them.
        val themeColor: String? @JvmName("themeColorProperty") get() = getThemeColor()
        /**
         * JvmName keeps these property getters from clashing on the JVM with the getThemeColor()
         * and getReadOnly() methods of the same signature.
         */
        val readOnly: Boolean @JvmName("readOnlyProperty") get() = getReadOnly()

        fun saveMessagesLabel(messagesLabel: String?) {
            val editor = sharedPreferences.edit()
            // A null label removes the key, so getMessagesLabel() returns the messaging center
            // title again.
            editor.putString(MESSAGES_LABEL, messagesLabel)
            editor.commit()
        }

        fun getMessagesLabel(): String {
            return sharedPreferences.getString(MESSAGES_LABEL, FCApp.application?.resources?.getString(R.string.messaging_center_title))
        }

        fun saveNewNotification(hasNewNotification: Boolean) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(NEW_NOTIFICATION, hasNewNotification)
            editor.commit()
        }

        fun hasNewNotification(): Boolean {
            return sharedPreferences.getBoolean(NEW_NOTIFICATION, false)
        }

        fun saveEnabledLocation(hasLocationEnabled: Boolean) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(IS_LOCATION_ENABLED, hasLocationEnabled)
            editor.commit()
        }

        fun hasLocationEnabled(): Boolean {
            return sharedPreferences.getBoolean(IS_LOCATION_ENABLED, false)
        }

        fun saveReadOnly(isReadOnly: Boolean) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(READ_ONLY, isReadOnly)
            editor.commit()
        }

        fun getReadOnly(): Boolean {
            return sharedPreferences.getBoolean(READ_ONLY, false)
        }

        fun setLastCheckedTime(timeMillis: Long) {
            val editor = sharedPreferences.edit()
            editor.putLong(LAST_CHECKED_TIME, timeMillis)
            editor.commit()
        }

        fun getLastCheckedTime(): Long {
            // 0 means no check time has been recorded.
            return sharedPreferences.getLong(LAST_CHECKED_TIME, 0)
        }

        fun setCoordinate(lat:Float, lng:Float) {
            val editor = sharedPreferences.edit()
            // Both axes go into one commit, so latitude and longitude are written together.
            editor.putFloat(COORDINATE_LAT, lat)
            editor.putFloat(COORDINATE_LNG, lng)
            editor.commit()
        }
        
        fun getLat(): Float {
            // Returns 0f when unset, so a stored point at (0, 0) cannot be told apart from no
            // coordinate.
            return sharedPreferences.getFloat(COORDINATE_LAT, 0f)
        }

        fun getLong(): Float {
            return sharedPreferences.getFloat(COORDINATE_LNG, 0f)
        }
        
        fun getNewNotificationCount(): String {
            // The count is kept as text and reads as "0" when absent.
            return sharedPreferences.getString(NEW_NOTIFICATION_COUNT, "0")
        }
    }
}
