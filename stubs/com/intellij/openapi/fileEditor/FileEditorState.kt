// Stand-in for the host IDE's file editor state (what is saved and restored per editor), so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

interface FileEditorState {
  fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean = false

  companion object {
    @JvmField val INSTANCE: FileEditorState = object : FileEditorState {}
  }
}
