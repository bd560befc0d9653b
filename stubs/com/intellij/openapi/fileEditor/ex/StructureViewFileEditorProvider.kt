// Stand-in for the host IDE's providers that also give a structure view, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor.ex

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface StructureViewFileEditorProvider {
  fun getStructureViewBuilder(project: Project, file: VirtualFile): StructureViewBuilder?
}
