// Stand-in for the host IDE's text file editor: an editor over the file's document, released on dispose.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiManager
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport
import javax.swing.JComponent

class TextEditorImpl(val project: Project, private val myFile: VirtualFile) : UserDataHolderBase(), TextEditor {
  private val myEditor: Editor = EditorFactory.getInstance().createEditor(
    FileDocumentManager.getInstance().getDocument(myFile) ?: error("No document for ${myFile.path}"), project, myFile, false)
  private val changes = PropertyChangeSupport(this)

  override fun getEditor(): Editor = myEditor
  override fun getComponent(): JComponent = myEditor.component
  override fun getPreferredFocusedComponent(): JComponent = myEditor.contentComponent
  override fun getName(): String = "Text"
  override fun getFile(): VirtualFile = myFile
  override fun isModified(): Boolean = FileDocumentManager.getInstance().isDocumentUnsaved(myEditor.document)
  override fun isValid(): Boolean = myFile.isValid && !myEditor.isDisposed

  /**
   * The level is ignored here and only the primary caret's offset and selection are kept, whereas
   * the IDE's text editor state also covers every caret, the scroll position and folding.
   */
  override fun getState(level: FileEditorStateLevel): FileEditorState {
    val caret = myEditor.caretModel.primaryCaret
    return TextEditorState(caret.offset, caret.selectionStart, caret.selectionEnd)
  }

  override fun setState(state: FileEditorState) {
    if (state !is TextEditorState) return
    val caret = myEditor.caretModel.primaryCaret
    caret.moveToOffset(state.caretOffset)
    caret.setSelection(state.selectionStart.coerceAtMost(myEditor.document.textLength), state.selectionEnd.coerceAtMost(myEditor.document.textLength))
  }

  /** The structure view of the file's PSI, from the `lang.psiStructureViewFactory` of its language. */
  override fun getStructureViewBuilder(): StructureViewBuilder? {
    val psiFile = PsiManager.getInstance(project).findFile(myFile) ?: return null
    return PsiStructureViewFactory.EP_NAME.extensionList.firstOrNull { it.language == psiFile.language.id }?.instance?.getStructureViewBuilder(psiFile)
  }

  override fun canNavigateTo(navigatable: Navigatable): Boolean = navigatable.canNavigate()
  override fun navigateTo(navigatable: Navigatable) = navigatable.navigate(true)
  override fun addPropertyChangeListener(listener: PropertyChangeListener) = changes.addPropertyChangeListener(listener)
  override fun removePropertyChangeListener(listener: PropertyChangeListener) = changes.removePropertyChangeListener(listener)
  override fun dispose() = EditorFactory.getInstance().releaseEditor(myEditor)
}
