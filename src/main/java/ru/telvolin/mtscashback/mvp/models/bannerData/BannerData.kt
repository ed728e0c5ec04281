package ru.telvolin.mtscashback.mvp.models.bannerData

data class BannerData(
    val Image: String,
    val Title: String,
    val Desc: String,
    val Button: BannerBtnData,
) {
    override fun toString(): String {
        // Button is rendered through BannerBtnData.toString, so its fields appear nested.
        return "BannerData(Image=$Image, Title=$Title, Desc=$Desc, Button=$Button)"
    }
}
