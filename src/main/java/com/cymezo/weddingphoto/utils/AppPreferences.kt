/*
 * Stores small app settings in Android SharedPreferences: each setter writes one value with
 * apply(), and the matching getter reads it back with a fixed default when nothing has been
 * stored. Most values live in their own private preferences file, and that file's name is the same
 * as the key inside it, so a setter and its getter must use the same constant for both. Two lists,
 * grant results and cached search words, are turned into JSON with Gson. They are kept as strings
 * under separate keys in the shared COMPLIANCE_PREFS file. Every method goes through the context
 * captured when the instance is built, and most are @Synchronized on that instance.
 */
package com.cymezo.weddingphoto.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.weddingphoto.IDApplication
import com.cymezo.weddingphoto.data.GrantResult

class AppPreferences {

    companion object {
        private const val PHONE_NUMBER_PREFS = "phone_number"
        private const val PRINT_PHONE_NUMBER_PREFS = "Print_phone_number"
        private const val FIRST_PREFS = "FIRST"
        private const val GUIDE_PREFS = "Guide"
        private const val INSTRUCTION_PREFS = "Instruction"
        private const val LAUNCH_PREFS = "Launch"

        private const val COMPLIANCE_PREFS = "ComplianceDetection"
        private const val SEARCH_DIALOG_PREFS = "search_dialog"
        private const val SPEC_DIALOG_PREFS = "SpecDialog"
        private const val SAVE_DIALOG_PREFS = "SaveDialog"
        private const val FAILED_FILE_PREFS = "FailedFile"
        private const val SAVE_PHOTO_PREFS = "SAVEPHOTO"
        /**
         * These four constants are public, and each one is both a preference file name and the key
         * stored in that file. When unset, the asset-version getters return -2 and the
         * agreement-version getters return -1.
         */
        const val VERSION_ASSETS_PREFS = "VersionAssets"
        const val PRIVACY_AGREEMENTS_VERSION_KEY = "privacy_agreements_version_message"
        const val USER_VERSION_ASSETS_PREFS = "UserVersionAssets"
        const val USER_AGREEMENTS_VERSION_KEY = "user_agreements_version_message"
        private const val USER_ID_PREFS = "user_id"
        private const val USER_ID_KEY_PREFS = "user_id_key"
        /**
         * CACHE_GROUND_KEY and CACHE_SEARCH_WORD_KEY are keys inside the COMPLIANCE_PREFS file,
         * not file names. COMPOSING_INFO_KEY, like most other constants here, serves as both file
         * name and key.
         */
        private const val CACHE_GROUND_KEY = "cacheGround"
        private const val CACHE_SEARCH_WORD_KEY = "cache_search_word"
        private const val COMPOSING_INFO_KEY = "composing_info"

        private const val BEAUTY_BITMAP_PREFS = "beauty_bitmap"
        private const val UNBEAUTY_BITMAP_PREFS = "unbeauty_bitmap"
    }

    /**
     * Read once, when the instance is constructed. Every method dereferences it with !!, so if
     * this is null, each call throws NullPointerException.
     */
    private val context: Context? = IDApplication.getAppContext().get()

    fun putIntValue(value: String, intValue: Int) {
            context!!.getSharedPreferences(value, Context.MODE_PRIVATE).edit()
                .putInt(value, intValue)
                .apply()
    }

    @Synchronized
    fun setLaunch(launch: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a call to isLaunch() right after this already sees the new value.
        context!!.getSharedPreferences(LAUNCH_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(LAUNCH_PREFS, launch)
            .apply()
    }

    @Synchronized
    fun setPhoneNumber(number: String) {
        context!!.getSharedPreferences(PHONE_NUMBER_PREFS, Context.MODE_PRIVATE).edit()
            .putString(PHONE_NUMBER_PREFS, number)
            .apply()
    }

    @Synchronized
    fun setPrintPhoneNumber(number: String) {
        context!!.getSharedPreferences(PRINT_PHONE_NUMBER_PREFS, Context.MODE_PRIVATE).edit()
            .putString(PRINT_PHONE_NUMBER_PREFS, number)
            .apply()
    }

    @Synchronized
    fun setSavePhoto(savePhoto: Boolean) {
        context!!.getSharedPreferences(SAVE_PHOTO_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(SAVE_PHOTO_PREFS, savePhoto)
            .apply()
    }

    @Synchronized
    fun setSaveDialog(saveDialog: Boolean) {
        context!!.getSharedPreferences(SAVE_DIALOG_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(SAVE_DIALOG_PREFS, saveDialog)
            .apply()
    }

    @Synchronized
    fun setSpecDialog(specDialog: Boolean) {
        context!!.getSharedPreferences(SPEC_DIALOG_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(SPEC_DIALOG_PREFS, specDialog)
            .apply()
    }

    @Synchronized
    fun setUserId(key: String) {
        context!!.getSharedPreferences(USER_ID_PREFS, Context.MODE_PRIVATE).edit()
            .putString(USER_ID_PREFS, key)
            .apply()
    }

    @Synchronized
    fun setUserIdKey(key: String) {
        context!!.getSharedPreferences(USER_ID_KEY_PREFS, Context.MODE_PRIVATE).edit()
            .putString(USER_ID_KEY_PREFS, key)
            .apply()
    }

    @Synchronized
    fun setUserVersionAssets(version_assets: Int) {
        context!!.getSharedPreferences(USER_VERSION_ASSETS_PREFS, Context.MODE_PRIVATE).edit()
            .putInt(USER_VERSION_ASSETS_PREFS, version_assets)
            .apply()
    }

    @Synchronized
    fun setUserAgreementsVersion(version: Int) {
        context!!.getSharedPreferences(USER_AGREEMENTS_VERSION_KEY, Context.MODE_PRIVATE).edit()
            .putInt(USER_AGREEMENTS_VERSION_KEY, version)
            .apply()
    }

    @Synchronized
    fun setVersionAssets(version_assets: Int) {
        context!!.getSharedPreferences(VERSION_ASSETS_PREFS, Context.MODE_PRIVATE).edit()
            .putInt(VERSION_ASSETS_PREFS, version_assets)
            .apply()
    }

    @Synchronized
    fun setPrivacyAgreementsVersion(version: Int) {
        context!!.getSharedPreferences(PRIVACY_AGREEMENTS_VERSION_KEY, Context.MODE_PRIVATE).edit()
            .putInt(PRIVACY_AGREEMENTS_VERSION_KEY, version)
            .apply()
    }

    @Synchronized
    fun setGrantResults(lists: List<GrantResult>) {
        val prefs =
            context!!.getSharedPreferences(COMPLIANCE_PREFS, Context.MODE_PRIVATE)
        val json = Gson().toJson(lists)
        val editor = prefs.edit()
        editor.putString(CACHE_GROUND_KEY, json)
        editor.apply()
    }

    @Synchronized
    fun setCacheSearchWords(lists: List<String>) {
        val prefs =
            context!!.getSharedPreferences(COMPLIANCE_PREFS, Context.MODE_PRIVATE)
        val json = Gson().toJson(lists)
        val editor = prefs.edit()
        editor.putString(CACHE_SEARCH_WORD_KEY, json)
        editor.apply()
    }

    @Synchronized
    fun resetSearchDialogSwitch() {
        context!!.getSharedPreferences(SEARCH_DIALOG_PREFS, Context.MODE_PRIVATE).edit()
            .putInt(SEARCH_DIALOG_PREFS, 0)
            .apply()
    }

    @Synchronized
    fun getGrantResults(): List<GrantResult> {
        val prefs =
            context!!.getSharedPreferences(COMPLIANCE_PREFS, Context.MODE_PRIVATE)
        val json = prefs.getString(CACHE_GROUND_KEY, null)
        var list: List<GrantResult> = ArrayList()
        if (json != null && json.isNotEmpty()
        ) {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds GrantResult objects rather than generic maps.
            val type = object : TypeToken<List<GrantResult>>() {}.type
            list = Gson().fromJson(json, type)
        }
        return list
    }

    @Synchronized
    fun getCacheSearchWords(): List<String> {
        val prefs =
            context!!.getSharedPreferences(COMPLIANCE_PREFS, Context.MODE_PRIVATE)
        val json = prefs.getString(CACHE_SEARCH_WORD_KEY, null)
        var list: List<String> = ArrayList()
        if (json != null && json.isNotEmpty()) {
            val type = object : TypeToken<List<String>>() {}.type
            list = Gson().fromJson(json, type)
        }
        return list
    }

    @Synchronized
    fun getComposingInfo(): String {
        // Returns an empty string when unset. The !! relies on that non-null default being passed
        // to getString.
        return context!!.getSharedPreferences(COMPOSING_INFO_KEY, Context.MODE_PRIVATE)
            .getString(COMPOSING_INFO_KEY, "")!!
    }

    @Synchronized
    fun getFailedFile(): String {
        return context!!.getSharedPreferences(FAILED_FILE_PREFS, Context.MODE_PRIVATE)
            .getString(FAILED_FILE_PREFS, "")!!
    }

    @Synchronized
    fun isFirst(): Boolean {
        return context!!.getSharedPreferences(FIRST_PREFS, Context.MODE_PRIVATE)
            .getBoolean(FIRST_PREFS, true)
    }

    @Synchronized
    fun isGuide(): Boolean {
        return context!!.getSharedPreferences(GUIDE_PREFS, Context.MODE_PRIVATE)
            .getBoolean(GUIDE_PREFS, true)
    }

    @Synchronized
    fun isInstruction(): Boolean {
        return context!!.getSharedPreferences(INSTRUCTION_PREFS, Context.MODE_PRIVATE)
            .getBoolean(INSTRUCTION_PREFS, false)
    }

    @Synchronized
    fun isLaunch(): Boolean {
        return context!!.getSharedPreferences(LAUNCH_PREFS, Context.MODE_PRIVATE)
            .getBoolean(LAUNCH_PREFS, false)
    }

    @Synchronized
    fun isSavePhoto(): Boolean {
        return context!!.getSharedPreferences(SAVE_PHOTO_PREFS, Context.MODE_PRIVATE)
            .getBoolean(SAVE_PHOTO_PREFS, true)
    }

    @Synchronized
    fun isSaveDialog(): Boolean {
        return context!!.getSharedPreferences(SAVE_DIALOG_PREFS, Context.MODE_PRIVATE)
            .getBoolean(SAVE_DIALOG_PREFS, false)
    }

    @Synchronized
    fun isSpecDialog(): Boolean {
        return context!!.getSharedPreferences(SPEC_DIALOG_PREFS, Context.MODE_PRIVATE)
            .getBoolean(SPEC_DIALOG_PREFS, true)
    }

    @Synchronized
    fun getUserId(): String {
        return context!!.getSharedPreferences(USER_ID_PREFS, Context.MODE_PRIVATE)
            .getString(USER_ID_PREFS, "")!!
    }

    @Synchronized
    fun getUserIdKey(): String {
        return context!!.getSharedPreferences(USER_ID_KEY_PREFS, Context.MODE_PRIVATE)
            .getString(USER_ID_KEY_PREFS, "")!!
    }

    @Synchronized
    fun getUserVersionAssets(): Int {
        return context!!.getSharedPreferences(USER_VERSION_ASSETS_PREFS, Context.MODE_PRIVATE)
            .getInt(USER_VERSION_ASSETS_PREFS, -2)
    }

    @Synchronized
    fun getUserAgreementsVersion(): Int {
        return context!!.getSharedPreferences(USER_AGREEMENTS_VERSION_KEY, Context.MODE_PRIVATE)
            .getInt(USER_AGREEMENTS_VERSION_KEY, -1)
    }

    @Synchronized
    fun getVersionAssets(): Int {
        return context!!.getSharedPreferences(VERSION_ASSETS_PREFS, Context.MODE_PRIVATE)
            .getInt(VERSION_ASSETS_PREFS, -2)
    }

    @Synchronized
    fun getPrivacyAgreementsVersion(): Int {
        return context!!.getSharedPreferences(PRIVACY_AGREEMENTS_VERSION_KEY, Context.MODE_PRIVATE)
            .getInt(PRIVACY_AGREEMENTS_VERSION_KEY, -1)
    }

    fun getIntValue(value: String): Int {
        return context!!.getSharedPreferences(value, Context.MODE_PRIVATE)
            .getInt(value, 0)
    }

    @Synchronized
    fun getPhoneNumber(): String {
        // Falls back to a fixed number string when nothing is stored, so the result is empty only
        // if an empty string was saved.
        return context!!.getSharedPreferences(PHONE_NUMBER_PREFS, Context.MODE_PRIVATE)
            .getString(PHONE_NUMBER_PREFS, "13000000001")!!
    }

    @Synchronized
    fun getPrintPhoneNumber(): String {
        // The literal key is equal to PRINT_PHONE_NUMBER_PREFS, so this reads what
        // setPrintPhoneNumber writes. Its fallback string differs from getPhoneNumber's.
        return context!!.getSharedPreferences(PRINT_PHONE_NUMBER_PREFS, Context.MODE_PRIVATE)
            .getString("Print_phone_number", "13000000002")!!
    }

    @Synchronized
    fun getSearchDialog(): Int {
        return context!!.getSharedPreferences(SEARCH_DIALOG_PREFS, Context.MODE_PRIVATE)
            .getInt(SEARCH_DIALOG_PREFS, 1)
    }

    @Synchronized
    fun setComposingInfo(composingInfo: String) {
        context!!.getSharedPreferences(COMPOSING_INFO_KEY, Context.MODE_PRIVATE).edit()
            .putString(COMPOSING_INFO_KEY, composingInfo)
            .apply()
    }

    @Synchronized
    fun setFailedFile(key: String) {
        context!!.getSharedPreferences(FAILED_FILE_PREFS, Context.MODE_PRIVATE).edit()
            .putString(FAILED_FILE_PREFS, key)
            .apply()
    }

    @Synchronized
    fun setFirst(first: Boolean) {
        context!!.getSharedPreferences(FIRST_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(FIRST_PREFS, first)
            .apply()
    }

    @Synchronized
    fun setGuide(guide: Boolean) {
        context!!.getSharedPreferences(GUIDE_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(GUIDE_PREFS, guide)
            .apply()
    }

    @Synchronized
    fun setInstruction(instruction: Boolean) {
        context!!.getSharedPreferences(INSTRUCTION_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(INSTRUCTION_PREFS, instruction)
            .apply()
    }
}
