/*
 * Applies the Android and coverage plugins to a test project and drives the registered
 * CoverageTransform with a proxy invocation over the compiled test classes. The first run expects
 * R's constructor to gain the coverage print, while R$string and the listed Sample stay
 * byte-for-text equal. The second run, disabled and incremental, expects plain copying and
 * deletion of the removed file.
 */
package com.teldafen.coverage_plugin

import com.android.build.api.transform.*
import com.android.build.gradle.AppExtension
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.*
import org.junit.Test
import java.io.File
import java.lang.reflect.Proxy

class CoverageTest {
    @Test fun transformsAsRegistered() = with(ProjectBuilder.builder().build()) {
        pluginManager.apply("com.android.application")
        pluginManager.apply("com.teldafen.coverage_plugin")
        val coverage = extensions.getByName("Coverage") as CoverageExtension
        val transform = extensions.getByType(AppExtension::class.java).transforms.single { it is CoverageTransform }
        val classes = File("target/test-classes")
        val out = createTempDir()
        // One proxy plays invocation, input, directory input and output provider, answering each
        // getter from the map by method name; unlisted methods return null.
        val invocation = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TransformInvocation::class.java, TransformInput::class.java,
            DirectoryInput::class.java, TransformOutputProvider::class.java)) { self, method, _ ->
            mapOf("getInputs" to listOf(self), "getDirectoryInputs" to listOf(self), "getJarInputs" to listOf<Any>(), "getFile" to classes,
                "getChangedFiles" to mapOf(File(classes, "R.class") to Status.CHANGED, File(classes, "R\$string.class") to Status.REMOVED),
                "isIncremental" to transform.isIncremental, "getOutputProvider" to self, "getContentLocation" to out)[method.name]
        } as TransformInvocation
        fun same(name: String) = File(out, name).readText() == File(classes, name).readText()

        coverage.whileList = listOf("Sample")
        transform.transform(invocation)
        assertTrue("Coverage: R.<init>()V" in File(out, "R.class").readText() && same("R\$string.class") && same("Sample.class"))

        coverage.enable = false
        // Per the changed-file statuses, R.class is expected to be copied unchanged and
        // R$string.class to be deleted.
        coverage.incremental = true
        transform.transform(invocation)
        assertTrue(same("R.class") && !File(out, "R\$string.class").exists())
    }
}
