/*
 * Holds four profile fields and derives from them a completeness flag, a localized gender label
 * and a parsed birth date. The companion maps a localized label back to the stored "male" or
 * "female". Both directions use the R.array.gender resource, with index 0 for male and 1 for
 * female.
 */
package ru.telvolin.mtscashback.mvp.models.memberProfile

import android.content.Context
import ru.telvolin.mtscashback.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class MemberProfile(var name: MemberField, var gender: MemberField, var email: MemberField, var birthdate: MemberField) {

    /**
     * False when any field with a positive cashback has no value, while null or zero cashback
     * never blocks completeness. For example, email cashback 50 with a null value gives false.
     */
    val isFullProfile: Boolean
        get() {
            if (name.cashBackAmount != null && (name.cashBackAmount ?: 0) > 0 && name.value == null) return false
            if (gender.cashBackAmount != null && (gender.cashBackAmount ?: 0) > 0 && gender.value == null) return false
            if (email.cashBackAmount != null && (email.cashBackAmount ?: 0) > 0 && email.value == null) return false
            return if (birthdate.cashBackAmount != null && (birthdate.cashBackAmount ?: 0) > 0 && birthdate.value == null) false else true
        }

    fun getName(): String? {
        return name.value
    }

    fun getGenderName(context: Context): String {
        val gName = gender.value ?: return ""

        // Matching ignores case, so "male" and "Male" both pick index 0, and any other value falls
        // through to an empty string.
        when (gName.uppercase(Locale.getDefault())) {
            "MALE" -> return context.resources.getStringArray(R.array.gender)[0]
            "FEMALE" -> return context.resources.getStringArray(R.array.gender)[1]
        }

        return ""
    }

    fun getEmail(): String? {
        return email.value
    }

    val birthDate: Date? get() {
        val bDateStr = birthdate.value ?: return null

        // Expects text like 2000-01-31, and text that cannot be parsed returns null instead of
        // throwing.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale("RU"))
        try {
            return formatter.parse(bDateStr)
        } catch (e: ParseException) {
            return null
        }
    }

    companion object{
        /**
         * Compares the uppercased input with each uppercased resource label, turning the
         * user-facing label into its lowercase stored form. Unmatched input gives an empty string.
         */
        fun getGenderNameToSave(genderStr: String, context: Context): String {
            when (genderStr.uppercase(Locale.getDefault())) {
                context.resources.getStringArray(R.array.gender)[0].uppercase(Locale.getDefault()) -> return "male"
                context.resources.getStringArray(R.array.gender)[1].uppercase(Locale.getDefault()) -> return "female"
            }
            return ""
        }
    }
}
