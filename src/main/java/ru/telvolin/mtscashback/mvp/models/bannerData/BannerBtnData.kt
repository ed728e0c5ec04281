/*
 * A banner button that Gson reads from the Caption, Reftype and Ref keys; toString repeats those
 * key names.
 */
package ru.telvolin.mtscashback.mvp.models.bannerData

import com.google.gson.annotations.SerializedName

data class BannerBtnData(
    @SerializedName("Caption") val caption: String,
    @SerializedName("Reftype") val reftype: Int,
    @SerializedName("Ref") val ref: String,
) {
    override fun toString(): String {
        return "BannerBtnData(Caption=$caption, Reftype=$reftype, Ref=$ref)"
    }
}
