/*
 * Gradle extension adding a string list, whileList, to BaseExtension settings.
 */
package com.teldafen.coverage_plugin

import com.teldafen.coverage_plugin.base.BaseExtension
import org.gradle.api.model.ObjectFactory

open class CoverageExtension(objects: ObjectFactory) : BaseExtension() {
    var whileList = listOf<String>()
}
