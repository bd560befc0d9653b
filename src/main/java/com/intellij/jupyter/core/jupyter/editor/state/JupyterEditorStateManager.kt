/*
 * Converts a Jupyter editor's state to and from the XML element kept for each open file. readState
 * lets the platform text editor provider read the text part, then parses an optional "jupyter"
 * child holding collapsed sections, per-cell output states and a scroll position. writeState does
 * the reverse: it writes the text state, then appends one "jupyter" child. The two methods must
 * agree on every element and attribute name, since each reads what the other writes. Console files
 * skip all of this.
 */
package com.intellij.jupyter.core.jupyter.editor.state

import com.intellij.jupyter.core.console.JupyterConsoleUtil
import com.intellij.jupyter.core.jupyter.editor.JupyterEditorState
import com.intellij.notebooks.visualization.ui.NotebookPositionKeeper
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Dimension
import org.jdom.Element

object JupyterEditorStateManager {
  fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState {
    // Console files get a fresh default TextEditorState, so nothing stored for them is read, not
    // even the text part.
    return if (JupyterConsoleUtil.isJupyterConsoleFile(file)) {
      TextEditorState()
    }
    else {
      val textEditorState = textEditorProvider.readState(sourceElement, project, file)

      // If any element on the jupyter/collapsedSections path is absent, the result is an empty
      // list. Otherwise each section's cellOrdinal is parsed as an Int in document order.
      val collapsedSections = sourceElement.getChild("jupyter")?.getChild("collapsedSections")?.getChildren("section")?.filterIsInstance<Element>()?.map {
        it.getAttribute("cellOrdinal").value.toInt()
      } ?: emptyList()

      // Each cell element becomes one CellState in document order, so list indexes match the order
      // writeState used. A cell with no outputs child gets null outputs.
      val cellStates = sourceElement.getChild("jupyter")?.getChild("cells")?.getChildren("cell")?.filterIsInstance<Element>()?.map { cell ->
        fun readOutputsState(element: Element) : JupyterEditorState.OutputsState {
          // Absent attributes take defaults: scrollingEnabled is true, and resized, collapsed and
          // maximized are false. A size is built only when both width and height are present. For
          // example, width="640" height="480" gives Dimension(640, 480), while width alone gives a
          // null size.
          return JupyterEditorState.OutputsState(element.getAttribute("scrollingEnabled")?.value?.toBoolean() ?: true,
                                                 element.getChildren("output").filterIsInstance<Element>().map {
                                                   JupyterEditorState.OutputState(
                                                     if (it.getAttribute("width") != null && (it.getAttribute("height") != null))
                                                       Dimension(it.getAttribute("width").intValue,
                                                                 it.getAttribute("height").intValue)
                                                     else null,
                                                     it.getAttribute("resized")?.value?.toBoolean() ?: false,
                                                     it.getAttribute("collapsed")?.value?.toBoolean() ?: false,
                                                     it.getAttribute("maximized")?.value?.toBoolean() ?: false
                                                   )
                                                 })
        }
        JupyterEditorState.CellState(cell.getChild("outputs")?.let { readOutputsState(it) })
      } ?: emptyList()

      // The position is restored only when both attributes are present; if either is missing,
      // position stays null.
      val position = sourceElement.getChild("jupyter")?.getChild("position")?.let {
        val topLeftCornerOffset = it.getAttribute("topLeftCornerOffset")?.intValue
        val viewportShift = it.getAttribute("viewportShift")?.intValue
        if (topLeftCornerOffset != null && viewportShift != null) NotebookPositionKeeper.Position(
          topLeftCornerOffset = topLeftCornerOffset,
          viewportShift = viewportShift
        ) else null
      }

      return JupyterEditorState(textEditorState = textEditorState,
                                collapsedSections = collapsedSections,
                                cellStates = cellStates,
                                position = position)
    }
  }

  fun writeState(state: FileEditorState,
                 project: Project,
                 targetElement: Element) {
    // Any other state type returns at once, so a console file's plain TextEditorState writes
    // nothing at all, not even text state.
    if (state !is JupyterEditorState) return
    textEditorProvider.writeState(state.textEditorState, project, targetElement)

    val jupyterElement = Element("jupyter")

    // The element is omitted when there are no collapsed sections; readState reads its absence
    // back as an empty list.
    if (state.collapsedSections.isNotEmpty()) {
      val sectionsElement = Element("collapsedSections")
      for (i in state.collapsedSections) {
        val sectionElement = Element("section")
        sectionElement.setAttribute("cellOrdinal", i.toString())
        sectionsElement.addContent(sectionElement)
      }
      jupyterElement.addContent(sectionsElement)
    }

    // The cells element is always written, even when there are no cells.
    val cellsElement = Element("cells")
    for (cell in state.cellStates) {
      val cellElement = Element("cell")
      val outputsElement = Element("outputs")
      // Every cell gets an outputs element even when its outputs are null. Such a cell therefore
      // reads back as an OutputsState with scrollingEnabled true and no outputs, not as null.
      outputsElement.setAttribute("scrollingEnabled", (cell.outputs?.scrollingEnabled ?: true).toString())
      cellElement.addContent(outputsElement)
      cellsElement.addContent(cellElement)
      cell.outputs?.let {
        if (it.items != null) {
          for (output in it.items) {
            // Every output is written, so each state reads back at its own index; an output without
            // a size has no width and height and reads back with a null size.
            val outputElement = Element("output")
            if (output.size != null) {
              outputElement.setAttribute("width", output.size.width.toString())
              outputElement.setAttribute("height", output.size.height.toString())
            }
            outputElement.setAttribute("resized", output.resized.toString())
            outputElement.setAttribute("collapsed", output.collapsed.toString())
            outputElement.setAttribute("maximized", output.maximized.toString())
            outputsElement.addContent(outputElement)
          }
        }
      }
    }
    jupyterElement.addContent(cellsElement)

    // The position is written only when present, matching readState's null when it is absent.
    if (state.position != null) {
      val position = Element("position")
      position.setAttribute("topLeftCornerOffset", state.position.topLeftCornerOffset.toString())
      position.setAttribute("viewportShift", state.position.viewportShift.toString())
      jupyterElement.addContent(position)
    }

    // The jupyter element is appended after whatever the text editor provider added to
    // targetElement.
    targetElement.addContent(jupyterElement)
  }

  /**
   * Fetched from TextEditorProvider on each access rather than stored in the object.
   */
  private val textEditorProvider
    get() = TextEditorProvider.getInstance()
}
