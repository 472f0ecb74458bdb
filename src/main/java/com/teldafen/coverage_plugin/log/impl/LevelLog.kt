/*
 * Holds a four-step log level enumeration, from DEBUG up to ERROR.
 */
package com.teldafen.coverage_plugin.log.impl

class LevelLog {
    enum class Level { DEBUG, INFO, WARN, ERROR }
}
