package com.intellij.jupyter.core.jupyter.editor

import com.intellij.notebooks.visualization.ui.NotebookPositionKeeper
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import java.awt.Dimension

/**
 * State of a [JupyterFileEditor]: the text editor's state, the indices of markdown cells whose section is
 * folded, one [CellState] per cell in order, and the scroll position.
 */
data class JupyterEditorState(
  val textEditorState: FileEditorState,
  val collapsedSections: List<Int>,
  val cellStates: List<CellState>,
  val position: NotebookPositionKeeper.Position?,
) : FileEditorState {
  data class CellState(val outputs: OutputsState?)

  data class OutputsState(val scrollingEnabled: Boolean, val items: List<OutputState>?)

  data class OutputState(val size: Dimension?, val resized: Boolean, val collapsed: Boolean, val maximized: Boolean)

  /**
   * Only the text editor states decide; cell states, folded sections and position are not
   * compared.
   */
  override fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean =
    otherState is JupyterEditorState && textEditorState.canBeMergedWith(otherState.textEditorState, level)
}
