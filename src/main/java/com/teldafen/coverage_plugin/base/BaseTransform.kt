/*
 * Android Gradle transform that copies every directory and jar input to its output location,
 * passing .class files and entries through a subclass-supplied rewriter when enabled. transform
 * picks the rewriter once. It then routes each file or jar entry through copy, which rewrites or
 * copies raw, and through write, which deletes, skips or creates the target with its parent
 * directories. Non-incremental runs wipe all outputs first and treat every input as added.
 */
package com.teldafen.coverage_plugin.base

import com.android.build.api.transform.*
import com.teldafen.coverage_plugin.bean.*
import org.gradle.api.Project
import java.io.*
import java.util.function.BiConsumer
import java.util.zip.*

abstract class BaseTransform(project: Project) : Transform() {
    abstract fun isEnabled(): Boolean

    abstract fun provideFunction(): BiConsumer<TransFormStreamInfo, TransFormStreamExtendInfo>?

    override fun transform(invocation: TransformInvocation) {
        val provider = invocation.outputProvider
        val incremental = invocation.isIncremental
        // Full runs clear old outputs, so inputs that are gone leave no stale files behind.
        if (!incremental) provider.deleteAll()
        // provideFunction is consulted only when enabled, and a null result also means plain
        // copying.
        val function = if (isEnabled()) provideFunction() else null
        fun copy(path: String, input: InputStream, output: OutputStream) {
            // The rewriter gets the path without its .class suffix, so a/B.class is passed as a/B.
            if (function == null || !path.endsWith(".class")) input.copyTo(output)
            else function.accept(TransFormStreamInfo(input, output), TransFormStreamExtendInfo(path.removeSuffix(".class")))
        }
        fun write(status: Status, target: File, writer: (OutputStream) -> Unit) {
            if (status == Status.REMOVED) target.delete()
            else if (status != Status.NOTCHANGED) target.apply { parentFile.mkdirs() }.outputStream().use(writer)
        }
        for (dir in invocation.inputs.flatMap { it.directoryInputs }) {
            val out = provider.getContentLocation(dir.name, dir.contentTypes, dir.scopes, Format.DIRECTORY)
            // In incremental runs changed files keep their reported status; a full walk marks
            // every file ADDED.
            val files = if (incremental) dir.changedFiles else dir.file.walk().filter { it.isFile }.associateWith { Status.ADDED }
            for ((file, status) in files) {
                // This slash-separated path relative to the input root serves as both the output
                // path and the rewriter's name.
                val path = file.relativeTo(dir.file).invariantSeparatorsPath
                write(status, File(out, path)) { output -> file.inputStream().use { copy(path, it, output) } }
            }
        }
        for (jar in invocation.inputs.flatMap { it.jarInputs }) {
            val out = provider.getContentLocation(jar.name, jar.contentTypes, jar.scopes, Format.JAR)
            // A jar is rebuilt whole from all its entries, and a NOTCHANGED jar is left untouched.
            write(if (incremental) jar.status else Status.ADDED, out) { output ->
                val zipOutput = ZipOutputStream(output)
                ZipInputStream(jar.file.inputStream()).use { zip ->
                    generateSequence { zip.nextEntry }.forEach { zipOutput.putNextEntry(ZipEntry(it.name)); copy(it.name, zip, zipOutput) }
                }
                // finish writes the zip trailer without closing the stream, which write's use
                // block closes.
                zipOutput.finish()
            }
        }
    }
}
