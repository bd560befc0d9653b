package com.intellij.jupyter.core.jupyter.connections.fus

import com.intellij.openapi.fileTypes.FileType
import java.util.concurrent.CopyOnWriteArrayList

/** Usage statistics of server connections; each event is recorded as one line. */
object JupyterConnectionsCollector {
  val events: MutableList<String> = CopyOnWriteArrayList()

  fun logJupyterSessionStart(factoryClass: Class<*>, durationMs: Long, success: Boolean) {
    events += "session.start factory=${factoryClass.simpleName} duration_ms=$durationMs success=$success"
  }

  fun logRfsConnect(oldState: Enum<*>, newState: Enum<*>) {
    events += "rfs.connect from=$oldState to=$newState"
  }

  fun logFsUpload(fileType: FileType, length: Long, durationMs: Long) {
    events += "fs.upload type=${fileType.name} length=$length duration_ms=$durationMs"
  }

  fun logFsDownload(fileType: FileType, length: Long, durationMs: Long) {
    events += "fs.download type=${fileType.name} length=$length duration_ms=$durationMs"
  }
}
