/*
 * Carriers giving a rewriter its input and output streams and its class path.
 */
package com.teldafen.coverage_plugin.bean

import java.io.*

class TransFormStreamInfo(val inputStream: InputStream, val outputStream: OutputStream)

class TransFormStreamExtendInfo(val name: String)
