/*
 * Account categories a profile can resolve to; NONE covers any unrecognized value.
 */
package ru.telvolin.mtscashback.mvp.models

enum class TypeUser { B2B, B2C, NONE }
