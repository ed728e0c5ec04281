package ru.telvolin.mtscashback.mvp.models.bannerData

data class BannerBtnData(
    val Caption: String,
    val Reftype: Int,
    val Ref: String,
) {
    /**
     * Produces the same text the data class would generate by default.
     */
    override fun toString(): String {
        return "BannerBtnData(Caption=$Caption, Reftype=$Reftype, Ref=$Ref)"
    }
}
