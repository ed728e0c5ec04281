package ru.telvolin.mtscashback.ui.fragments

/**
 * A listener on the gender field, which hands its fragment to the listeners it sets up.
 */
internal interface GenderFieldListener {
    val fragment: ProfileEditFragment
}
