// Stand-in for the host IDE's structure view builders, so that the plug-in runs outside the IDE.
package com.intellij.ide.structureView

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

interface StructureViewBuilder {
  fun createStructureView(fileEditor: FileEditor?, project: Project): StructureView
}
