// Stand-in for the host IDE's extended file editor manager, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class FileEditorManagerEx(project: Project) : FileEditorManager(project) {
  /** Files whose tab title and icon were asked to be refreshed, in order; the stand-in has no tabs. */
  val presentationUpdates: MutableList<VirtualFile> = java.util.concurrent.CopyOnWriteArrayList()

  fun updateFilePresentation(file: VirtualFile) {
    presentationUpdates.add(file)
  }

  companion object {
    @JvmStatic
    fun getInstanceEx(project: Project): FileEditorManagerEx = getInstance(project) as FileEditorManagerEx
  }
}
