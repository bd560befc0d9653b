/*
 * Builds a notebook's structure tree from the editor's cell intervals. Each markdown heading
 * becomes an element nested under the nearest open heading of a lower level, and each titled code
 * cell becomes a child of the last heading. Cells without an element of their own attach to the
 * last open heading. Each element is recorded in the model by interval and given its cell's status
 * before the top level is sorted.
 */
package com.intellij.jupyter.core.jupyter.structure.elements

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.editor.settings.JupyterStructureShowHeadingNumbersMode
import com.intellij.jupyter.core.editor.settings.JupyterStructureShowPythonCellsMode
import com.intellij.jupyter.core.jupyter.helper.toJupyterCellType
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewModel
import com.intellij.jupyter.core.jupyter.structure.sorting.JupyterStructureSortingUtils
import com.intellij.navigation.ItemPresentation
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.Editor
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile
import javax.swing.Icon

/**
 * The root of a notebook's structure: markdown headings nest by level, and code cells (as the settings choose)
 * go under the heading before them. Built anew on each [getChildren].
 */
class JupyterStructureViewRoot(private val psiFile: JupyterFile, private val model: JupyterStructureViewModel) : StructureViewTreeElement {
  override fun getValue(): Any = psiFile

  override fun getPresentation(): ItemPresentation = object : ItemPresentation {
    override fun getPresentableText(): String = psiFile.name
    override fun getIcon(unused: Boolean): Icon? = null
  }

  override fun getChildren(): Array<TreeElement> {
    val editor = model.getEditor() ?: return emptyArray()
    return JupyterStructureSortingUtils.applySorting(buildElements(editor), psiFile, model).toTypedArray()
  }

  private fun buildElements(editor: Editor): List<JupyterStructureViewCellElement> {
    val settings = JupyterSettings.getInstance()
    val document = editor.document
    val topLevel = mutableListOf<JupyterStructureViewCellElement>()
    // Open headings, innermost last, and the numbers of the headings at each level.
    val headings = ArrayDeque<JupyterStructureViewCellElement>()
    val numbers = mutableListOf<Int>()
    // Cleared first, because the whole tree is rebuilt on each call.
    model.clearIntervalToComponents()

    // The next number at [level] (mode ALL numbers code cells too); deeper levels start again.
    fun number(level: Int): String {
      // A level-2 heading with no level-1 heading before it pads numbers to [0, 1] and yields "1
      // ". A following level-1 heading gives [1, 0] and "1 ", and a level-3 heading right after
      // that gives "1.0.1 ", since only leading zeros are dropped.
      while (numbers.size < level) numbers += 0
      numbers[level - 1]++
      for (i in level until numbers.size) numbers[i] = 0
      return numbers.take(level).dropWhile { it == 0 }.joinToString(".") + " "
    }

    fun add(element: JupyterStructureViewCellElement, parent: JupyterStructureViewCellElement?, interval: NotebookCellLines.Interval) {
      if (parent == null) topLevel += element else parent.addChild(element)
      model.setIntervalToComponent(interval, element)
      element.updateStatus(model.getCellStatus(interval.ordinal))
    }

    for (interval in NotebookCellLines.get(editor).intervals) {
      val text = interval.getContentText(document)
      when (interval.type) {
        CellType.MARKDOWN -> {
          val titles = markdownHeadings(text)
          // A markdown cell without headings belongs to the innermost open heading, if there is
          // one.
          if (titles.isEmpty()) headings.lastOrNull()?.associateInterval(interval)
          for (info in titles) {
            // Closes open headings of the same or a deeper level, so a level-2 heading after the
            // chain 1 > 2 > 3 lands under the level-1 heading.
            while (headings.isNotEmpty() && headings.last().level >= info.level) headings.removeLast()
            val numbered = settings.showHeadingNumbersInStructureMode != JupyterStructureShowHeadingNumbersMode.NONE
            val title = if (numbered) number(info.level) + info.title else info.title
            val parent = headings.lastOrNull()
            val element = JupyterStructureViewCellElement(interval, title, info.level, parent, editor, JupyterCellType.MARKDOWN, info.indexInCell)
            // Only the first heading of a cell is associated with the cell's interval.
            if (info.indexInCell == 0) element.associateInterval(interval)
            add(element, parent, interval)
            headings.addLast(element)
          }
        }
        CellType.CODE -> {
          val parent = headings.lastOrNull()
          val title = codeCellTitle(text, settings.showPythonCellsInStructureMode)
          // Untitled code cells attach to the last heading and leave the heading stack unchanged.
          if (title == null) {
            parent?.associateInterval(interval)
            continue
          }
          // One level below the last heading, or level 1 at the top. Code cells never join the
          // stack, so they never become parents.
          val level = (parent?.level ?: 0) + 1
          // In mode ALL, code cells share their level's counters: under heading "1 ", a code cell
          // gets "1.1 " and the next level-2 heading gets "1.2 ".
          val numbered = settings.showHeadingNumbersInStructureMode == JupyterStructureShowHeadingNumbersMode.ALL
          val element = JupyterStructureViewCellElement(interval, if (numbered) number(level) + title else title, level, parent, editor, interval.type.toJupyterCellType())
          element.associateInterval(interval)
          add(element, parent, interval)
        }
        CellType.RAW -> headings.lastOrNull()?.associateInterval(interval)
      }
    }
    return topLevel
  }

  companion object {
    /**
     * For "## Intro ##" the level is 2 and the title "Intro": the lazy title group leaves a
     * closing run of '#' and spaces out. "#Intro", with no space, does not match.
     */
    private val HEADING = Regex("^(#{1,6})\\s+(.+?)\\s*#*\\s*$")

    /** ATX headings of a markdown cell, outside fenced code. */
    internal fun markdownHeadings(text: String): List<JupyterCellTitleInfo> {
      var inFence = false
      val result = mutableListOf<JupyterCellTitleInfo>()
      for (line in text.lines()) {
        // Triple backticks and triple tildes toggle one flag, so either closes a fence the other
        // opened; fence lines themselves never match.
        if (line.trimStart().startsWith("```") || line.trimStart().startsWith("~~~")) inFence = !inFence
        if (inFence) continue
        val match = HEADING.find(line) ?: continue
        // indexInCell counts the headings found earlier in this cell, so the first heading gets 0.
        result += JupyterCellTitleInfo(match.groupValues[1].length, match.groupValues[2], JupyterCellType.MARKDOWN, indexInCell = result.size)
      }
      return result
    }

    /**
     * The title a code cell is shown with: its first comment line (without '#') or, in mode ALL, its first
     * non-blank line. Null when the cell is not shown.
     */
    internal fun codeCellTitle(text: String, mode: JupyterStructureShowPythonCellsMode): String? {
      val first = text.lines().firstOrNull { it.isNotBlank() }?.trim() ?: return null
      return when {
        mode == JupyterStructureShowPythonCellsMode.NONE -> null
        // "# Load data" gives "Load data"; a line made only of '#', such as "###", is shown as it
        // is.
        first.startsWith("#") -> first.trimStart('#').trim().ifEmpty { null } ?: first
        mode == JupyterStructureShowPythonCellsMode.ALL -> first
        else -> null
      }
    }
  }
}
