/*
 * Keeps small app settings and per-phone-number data in the default shared preferences: a one-time
 * video flag, an offers alert flag, an avatar image with its on/off flag, and an auth token. Keys
 * for per-user values are built by appending the phone number to a fixed prefix, so each number
 * gets its own slot. Images are stored as JPEG bytes encoded to Base64 text. The token is AES/CBC
 * encrypted and then Base64-encoded on save, and the same steps run in reverse on read. All writes
 * go through apply, so they are visible in memory at once and reach disk later.
 */
package ru.telvolin.mtscashback.repository

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Класс описывает работу репозитория содержимого, хранящегося в shared preference
 */
class SharedPrefRepository(context: Context) {
    private val TAG = SharedPrefRepository::class.java.simpleName
    private val VIDEO_WAS_SHOWN = "video_was_shown"
    private val PROFILE_AVATAR_IMAGE = "profile_avatar_image_flag"
    private val OFEER_USER_ALERT = "offer_user_alert"
    private val IMAGE_DATA = "image_data"
    private val AUTH_TOKEN = "auth_token"
    private val T_KEY = "<token-encryption-key>"
    private val AES = "AES"
    private val PKCS5 = "AES/CBC/PKCS5Padding"

    /**
     * Every key here lives in the app's default preferences file, so any other code using that
     * file sees the same names.
     */
    private val sPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Reads false until setVideoWasShown runs, and nothing in this class sets it back to false.
     */
    val wasVideoShown: Boolean get() { //Shows if the video has already been shown
        return sPreferences.getBoolean(VIDEO_WAS_SHOWN, false)
    }

    fun setVideoWasShown() {
        val editor = sPreferences.edit()
        editor.putBoolean(VIDEO_WAS_SHOWN, true)
        editor.apply()
    }

    fun saveBitmapOnSharedPref (phoneNumber: String, bitmap: Bitmap) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Quality 100 keeps JPEG loss small, but JPEG has no alpha channel, so transparent pixels
        // are not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val byte: ByteArray = byteArrayOutputStream.toByteArray()
        val encodedImage: String = Base64.encodeToString(byte, Base64.DEFAULT)

        val editor = sPreferences.edit()
        // For example, prefix "image_data" with number "123" gives the key "image_data123".
        editor.putString(IMAGE_DATA + phoneNumber, encodedImage )
        editor.apply()
    }

    fun getBitmapFromShared (phoneNumber: String) : Bitmap? {
        val s = sPreferences.getString(IMAGE_DATA + phoneNumber, "")
        // An empty string is the default for a missing key, so it means no image is stored.
        // decodeByteArray returns null if the bytes are not a valid image.
        if (!s.equals("")) {
            val decode    : ByteArray = Base64.decode(s, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(decode, 0, decode.size)
        }
        return null
    }

    fun clearBitmapPref (phoneNumber: String) {
        try {
            val editor = sPreferences.edit()
            editor.remove(IMAGE_DATA + phoneNumber)
            editor.apply()
        } catch (e: Exception) {
            Log.d(TAG, "Encrypt token error: " + e.message)
        }
    }

    fun getProfileAvatarFlag(phoneNumber: String) : Boolean{ //Whether an avatar image is set for the profile
        return sPreferences.getBoolean(PROFILE_AVATAR_IMAGE + phoneNumber, false)
    }

    fun setProfileAvatarFlag(phoneNumber: String, showAvatar: Boolean) {
        val editor = sPreferences.edit()
        editor.putBoolean(PROFILE_AVATAR_IMAGE + phoneNumber, showAvatar)
        editor.apply()
        if (!showAvatar) {
            // Turning the flag off also deletes the stored image, so turning it on again needs a
            // new saveBitmapOnSharedPref call.
            clearBitmapPref(phoneNumber)
        }
    }

    var offersAlertFlag: Boolean
        set(alertNeeded) {
            val editor = sPreferences.edit()
            editor.putBoolean(OFEER_USER_ALERT, alertNeeded)
            editor.apply()
        }
        get() {
            return sPreferences.getBoolean(OFEER_USER_ALERT, false)
        }

    /**
     * Returns "" both when no token is stored and when decoding or decryption throws, so callers
     * cannot tell these cases apart.
     */
    fun getAuthToken (): String {
        try {
            val encryptedToken =
                sPreferences.getString(AUTH_TOKEN, "")
            return encryptedToken.let {
                if (it.isNotEmpty())
                    decryptString(it, T_KEY)
                else
                    ""
            }
        }
        catch (e: Exception) {
            Log.d(TAG, "Decrypt token error: " + e.message)
        }
        return ""
    }

    fun saveAuthToken (authToken: String){ // сохранение токена
        try {
            // If encryption throws, nothing is written and any previously stored token stays in
            // place.
            val encryptedToken = encryptString(authToken, T_KEY)

            val editor = sPreferences.edit()
            editor.putString(AUTH_TOKEN, encryptedToken )
            editor.apply()
        } catch (e: Exception) {
            Log.d(TAG, "Encrypt token error: " + e.message)
        }
    }

    fun clearAuthToken() {
        try {
            val editor = sPreferences.edit()
            editor.remove(AUTH_TOKEN)
            editor.apply()
        } catch (e: Exception) {
            Log.d(TAG, "Encrypt token error: " + e.message)
        }
    }

    private fun encryptString(value: String, key: String): String {
        // The same derived 16 bytes are passed as both the key and the IV, so decryptString must
        // derive them identically.
        return Base64.encodeToString(
            encrypt(value.toByteArray(Charsets.UTF_8), getKeyBytes(key), getKeyBytes(key)), Base64.DEFAULT
        )
    }

    @Throws(Exception::class)
    private fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        // A new Cipher is built on each call, so no cipher state carries over between encrypt and
        // decrypt calls.
        val cipher = Cipher.getInstance(PKCS5)
        val keySpec = SecretKeySpec(key, AES)
        val ivSpec: AlgorithmParameterSpec = IvParameterSpec(iv)

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

        return cipher.doFinal(data)
    }

    /**
     * Reverses encryptString: Base64-decode, decrypt with the same key and IV bytes, then read the
     * result as UTF-8.
     */
    private fun decryptString(encryptedData: String, key: String): String {
        return String(
            decrypt(Base64.decode(encryptedData, Base64.DEFAULT), getKeyBytes(key),
                getKeyBytes(key)), Charsets.UTF_8)
    }

    @Throws(Exception::class)
    private fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(PKCS5)

        val keySpec = SecretKeySpec(key, AES)
        val ivSpec: AlgorithmParameterSpec = IvParameterSpec(iv)

        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

        // doFinal throws when the padding check fails, for example on data encrypted with other
        // key bytes. getAuthToken catches this and returns "".
        return cipher.doFinal(data)
    }

    private fun getKeyBytes(key: String): ByteArray {
        // Sixteen bytes gives an AES-128 key. A 5-byte UTF-8 key fills bytes 0 to 4 and leaves the
        // rest zero, while a 20-byte key is cut to its first 16 bytes.
        val keyBytes = ByteArray(16)
        val parameterKeyBytes = key.toByteArray(Charsets.UTF_8)
        System.arraycopy(
            parameterKeyBytes, 0, keyBytes, 0,
            if (parameterKeyBytes.size < keyBytes.size)
                parameterKeyBytes.size
            else
                keyBytes.size
        )
        return keyBytes
    }

}
