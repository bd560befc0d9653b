// Stand-in for the host IDE's file type usage statistics, so that the plug-in runs outside the IDE: events are recorded in a list.
package com.intellij.internal.statistic.collectors.fus.fileTypes

import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object FileTypeUsageCounterCollector {
  @JvmStatic
  fun triggerEdit(project: Project, file: VirtualFile) = LoggedEvents.record("file.types.usage", "edit", mapOf("file" to file.name))
}
