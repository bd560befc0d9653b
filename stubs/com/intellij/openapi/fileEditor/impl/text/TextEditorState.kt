// Stand-in for the host IDE's text editor state (caret and selection), so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel

class TextEditorState(var caretOffset: Int = 0, var selectionStart: Int = caretOffset, var selectionEnd: Int = caretOffset) : FileEditorState {
  override fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean =
    otherState is TextEditorState && otherState.caretOffset == caretOffset

  override fun equals(other: Any?): Boolean =
    other is TextEditorState && other.caretOffset == caretOffset && other.selectionStart == selectionStart && other.selectionEnd == selectionEnd

  override fun hashCode(): Int = caretOffset

  override fun toString(): String = "TextEditorState($caretOffset, $selectionStart:$selectionEnd)"
}
