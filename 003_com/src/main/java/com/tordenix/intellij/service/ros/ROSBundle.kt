package com.tordenix.intellij.service.ros

import java.util.Locale
import java.util.ResourceBundle

/**
 * The texts of the ROS template support, from messages/ROSBundle.properties.
 */
object ROSBundle {
    private const val BUNDLE = "messages.ROSBundle"

    @JvmStatic
    fun getString(key: String): String =
        ResourceBundle.getBundle(BUNDLE, Locale.getDefault(), ROSBundle::class.java.classLoader).getString(key)
}
