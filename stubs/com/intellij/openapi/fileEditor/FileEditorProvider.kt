// Stand-in for the host IDE's file editor providers (`fileEditorProvider` extensions), so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jdom.Element

interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean
  fun createEditor(project: Project, file: VirtualFile): FileEditor
  fun getEditorTypeId(): String
  fun getPolicy(): FileEditorPolicy
  fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState = FileEditorState.INSTANCE
  fun writeState(state: FileEditorState, project: Project, targetElement: Element) {}

  companion object {
    @JvmField val EP_FILE_EDITOR_PROVIDER: ExtensionPointName<FileEditorProvider> = ExtensionPointName("com.intellij.fileEditorProvider")
    /** Put on a file to have it opened with this provider. */
    @JvmField val KEY: com.intellij.openapi.util.Key<FileEditorProvider> = com.intellij.openapi.util.Key.create("FileEditorProvider")
  }
}
