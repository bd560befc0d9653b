// Stand-in for the host IDE's file editor showing a plain component (e.g. an error panel), so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.beans.PropertyChangeListener
import javax.swing.JComponent

open class JComponentFileEditor(private val myFile: VirtualFile, private val myComponent: JComponent, private val myName: String = "Editor") :
  UserDataHolderBase(), FileEditor {
  override fun getComponent(): JComponent = myComponent
  override fun getPreferredFocusedComponent(): JComponent? = myComponent
  override fun getName(): String = myName
  override fun setState(state: FileEditorState) {}
  override fun isModified(): Boolean = false
  override fun isValid(): Boolean = myFile.isValid
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  override fun getFile(): VirtualFile = myFile
  override fun dispose() {}
}
