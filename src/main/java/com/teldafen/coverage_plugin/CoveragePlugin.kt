/*
 * Gradle plugin entry point that creates a "Coverage" settings block and registers one
 * CoverageTransform. The transform gets that same extension object, so build-script settings are
 * seen whenever the transform reads them.
 */
package com.teldafen.coverage_plugin

import com.android.build.gradle.AppExtension
import org.gradle.api.Plugin
import org.gradle.api.Project

class CoveragePlugin : Plugin<Project> {
    override fun apply(project: Project) {
        print(":CoveragePlugin")
        // getByType throws if the Android application plugin has not been applied before this
        // plugin.
        var appExtension = project.extensions.getByType(AppExtension::class.java)
        var coverageExtension = project.extensions.create("Coverage",
            CoverageExtension::class.java, project.objects)
        project.afterEvaluate {
            println("project apply callback")
        }
        println("registerTransform")
        registerTransform(appExtension, project, coverageExtension)
    }

    private fun registerTransform(
        appExtension: AppExtension,
        project: Project, coverageExtension: CoverageExtension) {

        appExtension.registerTransform(CoverageTransform(project, coverageExtension))
    }
}
