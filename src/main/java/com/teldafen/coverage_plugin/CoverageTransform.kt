/*
 * Rewrites the compiled classes of this project and its subprojects with ASM through
 * CoverageClassVisitor. Excluded classes are copied through unchanged. Whether the transform runs,
 * and whether it is incremental, come straight from CoverageExtension, so they follow the build
 * script's values at query time.
 */
package com.teldafen.coverage_plugin

import com.android.build.api.transform.QualifiedContent
import com.android.build.gradle.internal.pipeline.TransformManager
import com.teldafen.coverage_plugin.base.BaseTransform
import com.teldafen.coverage_plugin.bean.TransFormStreamExtendInfo
import com.teldafen.coverage_plugin.bean.TransFormStreamInfo
import com.teldafen.coverage_plugin.visitors.CoverageClassVisitor
import org.gradle.api.Project
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.ClassWriter
import java.util.EnumSet
import java.util.function.BiConsumer

class CoverageTransform(val project: Project, val extension: CoverageExtension) :
    BaseTransform(project) {
    override fun getName(): String {
        return "CoverageTransform"
    }

    override fun getInputTypes(): MutableSet<QualifiedContent.ContentType> {
        return TransformManager.CONTENT_CLASS
    }

    override fun isEnabled(): Boolean {
        return extension.enable
    }


    override fun isIncremental(): Boolean {
        return extension.incremental
    }

    /**
     * Gives false for names starting with any whileList prefix or whose last path segment starts
     * with R$; e.g. "a/b/R$id" becomes "R$id" and is excluded, while "a/b/R" is not.
     */
    private fun checkClass(name: String): Boolean {
        if (extension.whileList.any {
                name.startsWith(it)
            }) {
            return false
        }
        if (name.substringAfterLast("/").startsWith("R$")) {
            return false
        }
        return true
    }

    override fun provideFunction(): BiConsumer<TransFormStreamInfo, TransFormStreamExtendInfo>? {
        return BiConsumer { streamInfo: TransFormStreamInfo, extendInfo: TransFormStreamExtendInfo ->
            if (!checkClass(extendInfo.name)){
                // Skipped classes must still be written, or they would be missing from the output.
                streamInfo.outputStream.write(streamInfo.inputStream.readBytes())
                return@BiConsumer
            }
            val cr = ClassReader(streamInfo.inputStream)
            // COMPUTE_MAXS has ASM recalculate max stack and locals after the visitor changes
            // method bodies.
            var cw = ClassWriter(ClassWriter.COMPUTE_MAXS)
            val cv: ClassVisitor = CoverageClassVisitor(project, cw)
            cr.accept(cv, ClassReader.SKIP_FRAMES)

            streamInfo.outputStream.write(cw.toByteArray())
        }
    }

    override fun getScopes(): MutableSet<in QualifiedContent.Scope> {
        // External library classes are outside these scopes, so this transform never receives
        // them.
        return EnumSet.copyOf(arrayListOf (QualifiedContent.Scope.PROJECT, QualifiedContent.Scope.SUB_PROJECTS))
    }
}
