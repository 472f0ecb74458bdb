package com.teldafen.coverage_plugin

import com.android.build.api.transform.*
import com.android.build.gradle.AppExtension
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.*
import org.junit.Test
import java.io.*
import java.lang.reflect.Proxy
import java.net.URLClassLoader

class CoverageTest {
    val classes = File("target/test-classes")
    val out = createTempDir()
    fun same(name: String) = File(out, name).readBytes().contentEquals(File(classes, name).readBytes())

    fun transform(vararg changed: Pair<File, Status>, configure: CoverageExtension.() -> Unit) = with(ProjectBuilder.builder().build()) {
        pluginManager.apply("com.android.application")
        pluginManager.apply("com.teldafen.coverage_plugin")
        (extensions.getByName("Coverage") as CoverageExtension).configure()
        val transform = extensions.getByType(AppExtension::class.java).transforms.single { it is CoverageTransform }
        val agp = arrayOf(TransformInvocation::class.java, TransformInput::class.java, DirectoryInput::class.java, TransformOutputProvider::class.java)
        transform.transform(Proxy.newProxyInstance(javaClass.classLoader, agp) { self, method, _ ->
            mapOf("getInputs" to listOf(self), "getDirectoryInputs" to listOf(self), "getJarInputs" to listOf<Any>(), "getFile" to classes,
                "getChangedFiles" to mapOf(*changed), "isIncremental" to transform.isIncremental, "getOutputProvider" to self, "getContentLocation" to out)[method.name]
        } as TransformInvocation)
    }

    @Test fun instrumentsAllButWhileListAndR() {
        transform { whileList = listOf("com/") }
        val stdout = System.out
        val printed = ByteArrayOutputStream().also { System.setOut(PrintStream(it)) }
        val sample = URLClassLoader(arrayOf(out.toURI().toURL()), null).loadClass("Sample")
        val result = sample.getMethod("twice", Int::class.java).invoke(sample.newInstance(), 21)
        System.setOut(stdout)
        assertTrue(result == 42 && "Coverage: Sample.twice(I)I" in "$printed" && same("R\$string.class") && same("com/teldafen/coverage_plugin/CoverageTest.class"))
    }

    @Test fun disabledCopiesAndIncrementalTakesChangedFiles() {
        transform { enable = false }
        assertTrue(same("Sample.class"))
        transform(File(classes, "Sample.class") to Status.CHANGED, File(classes, "R.class") to Status.REMOVED) { incremental = true }
        assertFalse(File(out, "R.class").exists() || same("Sample.class"))
    }
}
