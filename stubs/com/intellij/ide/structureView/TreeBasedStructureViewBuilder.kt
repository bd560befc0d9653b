// Stand-in for the host IDE's builder of a tree structure view, so that the plug-in runs outside the IDE.
package com.intellij.ide.structureView

import com.intellij.ide.structureView.newStructureView.StructureViewComponent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project

abstract class TreeBasedStructureViewBuilder : StructureViewBuilder {
  abstract fun createStructureViewModel(editor: Editor?): StructureViewModel

  open fun isRootNodeShown(): Boolean = true

  override fun createStructureView(fileEditor: FileEditor?, project: Project): StructureView =
    createStructureView(fileEditor, project, createStructureViewModel((fileEditor as? TextEditor)?.getEditor()))

  open fun createStructureView(fileEditor: FileEditor?, project: Project, model: StructureViewModel): StructureView =
    StructureViewComponent(fileEditor, model, project, isRootNodeShown())
}
