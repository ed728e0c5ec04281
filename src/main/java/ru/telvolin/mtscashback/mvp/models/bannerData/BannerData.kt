/*
 * Banner content that Gson reads from Image, Title, Desc and a nested Button object; the button is
 * printed through BannerBtnData's own toString.
 */
package ru.telvolin.mtscashback.mvp.models.bannerData

import com.google.gson.annotations.SerializedName

data class BannerData(
    @SerializedName("Image") val image: String,
    @SerializedName("Title") val title: String,
    @SerializedName("Desc") val desc: String,
    @SerializedName("Button") val button: BannerBtnData,
) {
    override fun toString(): String {
        return "BannerData(Image=$image, Title=$title, Desc=$desc, Button=$button)"
    }
}
