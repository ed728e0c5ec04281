@file:JvmName("CatalogOfferKt")

package ru.telvolin.mtscashback.mvp.models.catalogData

/**
 * Negative, so it never matches the valid section ids 1 to 3.
 */
const val SECTION_ERROR_ID = -1
const val SECTION_MAIN_ID = 1
const val SECTION_ADD_ID = 2
const val SECTION_DISABLE_ID = 3
