// Stand-in for the host IDE's providers that build their editor in a coroutine, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope

interface AsyncFileEditorProvider : FileEditorProvider {
  suspend fun createFileEditor(project: Project, file: VirtualFile, document: Document?, editorCoroutineScope: CoroutineScope): FileEditor =
    createEditor(project, file)
}
