// Stand-in for the host IDE's default text editor provider (also reads and writes the text editor state).
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jdom.Element

open class TextEditorProvider : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile): Boolean = FileDocumentManager.getInstance().getDocument(file) != null
  override fun createEditor(project: Project, file: VirtualFile): FileEditor = TextEditorImpl(project, file)
  override fun getEditorTypeId(): String = "text-editor"
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.NONE

  /** State element: `<caret offset=".." selection-start=".." selection-end=".."/>`. */
  override fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState {
    // Only offsets are read here, while the IDE's own provider stores the caret as line and
    // column, so a state the IDE wrote reads back as offset 0.
    val caret = sourceElement.getChild("caret") ?: return TextEditorState()
    fun int(name: String, default: Int) = caret.getAttributeValue(name)?.toIntOrNull() ?: default
    val offset = int("offset", 0)
    return TextEditorState(offset, int("selection-start", offset), int("selection-end", offset))
  }

  override fun writeState(state: FileEditorState, project: Project, targetElement: Element) {
    if (state !is TextEditorState) return
    targetElement.addContent(Element("caret").setAttribute("offset", state.caretOffset.toString())
                               .setAttribute("selection-start", state.selectionStart.toString())
                               .setAttribute("selection-end", state.selectionEnd.toString()))
  }

  companion object {
    @JvmStatic
    fun getInstance(): TextEditorProvider = ApplicationManager.getApplication().getService(TextEditorProvider::class.java)
  }
}
