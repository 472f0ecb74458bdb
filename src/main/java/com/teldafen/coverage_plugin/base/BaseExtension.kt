/*
 * Shared plugin settings with defaults; incremental prints each read and write.
 */
package com.teldafen.coverage_plugin.base

import com.teldafen.coverage_plugin.log.impl.LevelLog

abstract class BaseExtension {
    var enable = true
    var enableInDebug = false
    var incremental: Boolean = false
        get() {
            println("BaseExtension get incremental $field")
            return field
        }
        set(value) {
            println("BaseExtension set incremental $value")
            field = value
        }
    var logEnable = false

    private var _level = LevelLog.Level.INFO

    var level = LevelLog.Level.INFO.name
        set(value) {
            field = value
            // valueOf is case-sensitive and throws for names outside Level, so a bad value fails
            // at assignment.
            _level = LevelLog.Level.valueOf(field)
        }
}
