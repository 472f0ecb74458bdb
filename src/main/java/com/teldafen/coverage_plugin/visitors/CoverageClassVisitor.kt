/*
 * ASM class visitor that makes every visited method print a line naming its class, method and
 * descriptor on entry. visit records the internal class name first, so the method visitors created
 * afterwards can put it in their message.
 */
package com.teldafen.coverage_plugin.visitors

import org.gradle.api.Project
import org.objectweb.asm.*

class CoverageClassVisitor(val project: Project, cv: ClassVisitor) : ClassVisitor(Opcodes.ASM9, cv) {
    private var className = ""

    override fun visit(version: Int, access: Int, name: String, signature: String?, superName: String?, interfaces: Array<String>?) {
        className = name
        super.visit(version, access, name, signature, superName, interfaces)
    }

    override fun visitMethod(access: Int, name: String, descriptor: String, signature: String?, exceptions: Array<String>?) =
        object : MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
            override fun visitCode() {
                // The print is injected right after visitCode, so it runs before the method's
                // original instructions; methods without code never reach visitCode.
                super.visitCode()
                visitFieldInsn(Opcodes.GETSTATIC, "java/lang/System", "out", "Ljava/io/PrintStream;")
                visitLdcInsn("Coverage: $className.$name$descriptor")
                visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream", "println", "(Ljava/lang/String;)V", false)
            }
        }
}
