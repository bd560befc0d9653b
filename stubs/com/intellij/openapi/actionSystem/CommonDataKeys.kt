// Stand-in for the host IDE's common data keys, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

object CommonDataKeys {
  @JvmField val PROJECT: DataKey<Project> = DataKey.create("project")
  @JvmField val EDITOR: DataKey<Editor> = DataKey.create("editor")
  @JvmField val HOST_EDITOR: DataKey<Editor> = DataKey.create("host.editor")
  @JvmField val VIRTUAL_FILE: DataKey<VirtualFile> = DataKey.create("virtualFile")
  @JvmField val PSI_FILE: DataKey<PsiFile> = DataKey.create("psi.File")
  @JvmField val NAVIGATABLE_ARRAY: DataKey<Array<Any>> = DataKey.create("Navigatable_array")
}
