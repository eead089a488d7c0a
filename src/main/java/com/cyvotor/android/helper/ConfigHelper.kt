/*
 * Reads named static fields from the host app's generated BuildConfig class by reflection. Each
 * property getter looks up its key through getBuildConfigValue on every access, with no caching,
 * and turns the result into a string.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.FCApp

/**
 * <p class="note"><b>Note:</b> Use this to read configuration values from the host app's BuildConfig</p>
 */
class ConfigHelper {
    companion object {

        var TAG = ConfigHelper::class.java.simpleName

        private val API_URL_CONFIG_KEY = "API_URL"
        private val MIX_PANEL_TOKEN_CONFIG_KEY = "MIX_PANEL_TOKEN"
        private val QUALEVIO_PACKAGE = "QUALEVIO_PACKAGE"
        private val APPDYNAMICS_KEY = "APPDYNAMICS_KEY"
        private val GOOGLE_PROJECT_NUMBER_CONFIG_KEY = "GOOGLE_PROJECT_NUMBER"

        /**
         * A missing class or field makes the lookup return null, and calling toString on null
         * yields the text "null", so these getters never return Kotlin null.
         */
        val baseUrl: String
            get() = getBuildConfigValue(API_URL_CONFIG_KEY).toString()

        val mixPanelToken: String
            get() = getBuildConfigValue(MIX_PANEL_TOKEN_CONFIG_KEY).toString()



        val qualeVioPackage: String
            get() = getBuildConfigValue(QUALEVIO_PACKAGE).toString()


        val appDynamicsKey: String
            get() = getBuildConfigValue(APPDYNAMICS_KEY).toString()

        val googleProject: String
            get() = getBuildConfigValue(GOOGLE_PROJECT_NUMBER_CONFIG_KEY).toString()


        private fun getBuildConfigValue(fieldName: String): Any? {
            try {

                val application = FCApp.application
                // If the application is not set yet, the class name becomes "null.BuildConfig".
                // That lookup fails with ClassNotFoundException and ends in the null return.
                val buildConfigClass = Class.forName(application?.packageName + ".BuildConfig")
                // Passing null to get works only because BuildConfig fields are static, so no
                // instance is needed.
                val fieldValue = buildConfigClass.getField(fieldName).get(null)
                Logger.i(TAG, "fieldName: $fieldName")
                return fieldValue
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

            /*
             Catching exception from classNotFound,illegalAccess and noSuchField
             Return null
             */
            return null


        }

    }


}
