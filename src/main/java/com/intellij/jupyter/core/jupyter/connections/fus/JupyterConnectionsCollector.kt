/*
 * Records usage statistics for the jupyter.connections group: session starts, changes in remote
 * server reachability, and uploads and downloads with their size and duration. Events are
 * registered once on the object. Each log method passes its arguments to one event, in the same
 * order as that event's fields.
 */
package com.intellij.jupyter.core.jupyter.connections.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.jupyter.core.jupyter.remote.projectView.node.JupyterRemoteServerNode.RemoteJupyterReachabilityStates
import com.intellij.openapi.fileTypes.FileType

/** Usage statistics of server connections: session starts, remote server states and file transfers. */
object JupyterConnectionsCollector {
  /**
   * The second argument is the version of the group's event scheme.
   */
  private val GROUP = EventLogGroup("jupyter.connections", 1)

  /**
   * Duration and length are shared fields, so uploads, downloads and session starts report them
   * under the same names.
   */
  private val durationField = EventFields.Long("duration_ms")
  private val lengthField = EventFields.Long("length")
  /**
   * Records which factory class started the session, how long the start took and whether it
   * succeeded.
   */
  private val sessionStartEvent = GROUP.registerEvent("session.start", EventFields.Class("factory"), durationField, EventFields.Boolean("success"))
  /**
   * Records a reachability change as its old state and its new state.
   */
  private val rfsConnectEvent = GROUP.registerEvent("rfs.connect", EventFields.Enum<RemoteJupyterReachabilityStates>("from"),
                                                    EventFields.Enum<RemoteJupyterReachabilityStates>("to"))
  private val fsUploadEvent = GROUP.registerEvent("fs.upload", EventFields.FileType, lengthField, durationField)
  private val fsDownloadEvent = GROUP.registerEvent("fs.download", EventFields.FileType, lengthField, durationField)

  /**
   * Arguments must be passed in the order the fields were registered: factory, duration, success.
   */
  fun logJupyterSessionStart(factoryClass: Class<*>, durationMs: Long, success: Boolean) {
    sessionStartEvent.log(factoryClass, durationMs, success)
  }

  fun logRfsConnect(oldState: RemoteJupyterReachabilityStates, newState: RemoteJupyterReachabilityStates) {
    rfsConnectEvent.log(oldState, newState)
  }

  fun logFsUpload(fileType: FileType, length: Long, durationMs: Long) {
    fsUploadEvent.log(fileType, length, durationMs)
  }

  fun logFsDownload(fileType: FileType, length: Long, durationMs: Long) {
    fsDownloadEvent.log(fileType, length, durationMs)
  }
}
