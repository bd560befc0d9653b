// Stand-in for the host IDE's file editors (an editor tab over a file), so that the plug-in runs outside the IDE.
// Members are functions (as implementers write them) with property forms (as callers read them).
@file:Suppress("INAPPLICABLE_JVM_NAME")
package com.intellij.openapi.fileEditor

import com.intellij.codeHighlighting.BackgroundEditorHighlighter
import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile
import java.beans.PropertyChangeListener
import javax.swing.JComponent

interface FileEditor : UserDataHolder, Disposable {
  fun getComponent(): JComponent
  fun getPreferredFocusedComponent(): JComponent?
  fun getName(): String
  fun getState(level: FileEditorStateLevel): FileEditorState = FileEditorState.INSTANCE
  fun setState(state: FileEditorState)
  fun setState(state: FileEditorState, exactState: Boolean) = setState(state)
  fun isModified(): Boolean
  fun isValid(): Boolean
  fun selectNotify() {}
  fun deselectNotify() {}
  fun addPropertyChangeListener(listener: PropertyChangeListener)
  fun removePropertyChangeListener(listener: PropertyChangeListener)
  fun getCurrentLocation(): FileEditorLocation? = null
  fun getBackgroundHighlighter(): BackgroundEditorHighlighter? = null
  fun getStructureViewBuilder(): StructureViewBuilder? = null
  /**
   * Abstract and non-null here; the host's default reads the editor's FILE_KEY user data and may
   * give null.
   */
  fun getFile(): VirtualFile
  fun getFilesToRefresh(): List<VirtualFile> = listOf(getFile())
  fun getTabActions(): ActionGroup? = null

  @get:JvmName("componentProperty") val component: JComponent get() = getComponent()
  @get:JvmName("preferredFocusedComponentProperty") val preferredFocusedComponent: JComponent? get() = getPreferredFocusedComponent()
  @get:JvmName("nameProperty") val name: String get() = getName()
  @get:JvmName("isModifiedProperty") val isModified: Boolean get() = isModified()
  @get:JvmName("isValidProperty") val isValid: Boolean get() = isValid()
  @get:JvmName("currentLocationProperty") val currentLocation: FileEditorLocation? get() = getCurrentLocation()
  @get:JvmName("backgroundHighlighterProperty") val backgroundHighlighter: BackgroundEditorHighlighter? get() = getBackgroundHighlighter()
  @get:JvmName("structureViewBuilderProperty") val structureViewBuilder: StructureViewBuilder? get() = getStructureViewBuilder()
  @get:JvmName("fileProperty") val file: VirtualFile get() = getFile()
  @get:JvmName("filesToRefreshProperty") val filesToRefresh: List<VirtualFile> get() = getFilesToRefresh()
  @get:JvmName("tabActionsProperty") val tabActions: ActionGroup? get() = getTabActions()
}
