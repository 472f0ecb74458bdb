package com.teldafen.coverage_plugin.bean

import java.io.InputStream
import java.io.OutputStream

class TransFormStreamInfo(val inputStream: InputStream, val outputStream: OutputStream)

class TransFormStreamExtendInfo(val name: String)
