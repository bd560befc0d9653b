/*
 * Reorders Jupyter structure-view cell elements according to the project's sorting settings.
 * applySorting either keeps cell order and only lifts priority cells to the top, or sorts by
 * execution. In execution mode, elements are split into groups that each start at a markdown cell,
 * and code cells are sorted inside their group. Priority filters are then applied, and the same
 * process recurses into each element's children. Cell status is looked up in the model by interval
 * ordinal, and end times are read from the file's cells.
 */
package com.intellij.jupyter.core.jupyter.structure.sorting

import com.intellij.jupyter.core.jupyter.helper.toJupyterCell
import com.intellij.jupyter.core.jupyter.structure.elements.JupyterStructureViewCellElement
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewModel
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile

object JupyterStructureSortingUtils {

  fun getSettings(project: Project): JupyterStructureSortingOptionsState {
    return JupyterStructureSortingOptionsState.getInstance(project)
  }

  fun applySorting(
    elements: List<JupyterStructureViewCellElement>,
    psiFile: JupyterFile,
    model: JupyterStructureViewModel
  ): List<JupyterStructureViewCellElement> {
    val project = psiFile.project
    val settings = getSettings(project)

    // Any sortBy value other than CELLS_ORDER takes the execution-order path.
    return when (settings.sortBy) {
      JupyterStructureSortingOptionsState.SortBy.CELLS_ORDER -> {
        applyPriorityFilters(elements, settings, model)
      }
      else -> {
        sortByExecutionOrder(elements, psiFile, model, settings)
      }
    }
  }

  private fun sortByExecutionOrder(
    elements: List<JupyterStructureViewCellElement>,
    psiFile: JupyterFile,
    model: JupyterStructureViewModel,
    settings: JupyterStructureSortingOptionsState
  ): List<JupyterStructureViewCellElement> {
    // Cells never move across a markdown cell; code cells are reordered only within the section
    // that follows their markdown cell.
    val containers = splitIntoContainers(elements)

    val result = mutableListOf<JupyterStructureViewCellElement>()
    for (container in containers) {
      result.addAll(sortContainer(container, psiFile, model, settings))
    }

    // Also sort children recursively
    for (element in result) {
      if (element.cellChildren.isNotEmpty()) {
        val children = sortByExecutionOrder(element.cellChildren, psiFile, model, settings)
        // The recursive call returns a new list, while sortChildren takes a comparator, so the
        // list is turned into a position lookup.
        element.sortChildren(children.toIndexComparator())
      }
    }
    return result
  }

  private fun splitIntoContainers(
    elements: List<JupyterStructureViewCellElement>
  ): List<List<JupyterStructureViewCellElement>> {
    // Code cells before the first markdown cell form a group with no markdown root; for example,
    // [A, M, B, C] with M as markdown becomes [[A], [M, B, C]].
    if (elements.isEmpty()) return emptyList()

    val result = mutableListOf<List<JupyterStructureViewCellElement>>()
    var currentContainer = mutableListOf<JupyterStructureViewCellElement>()

    for (element in elements) {
      val isContainerRoot = element.interval.type == CellType.MARKDOWN

      if (isContainerRoot) {
        if (currentContainer.isNotEmpty()) {
          result.add(currentContainer)
        }
        currentContainer = mutableListOf()
        currentContainer.add(element)
      } else {
        currentContainer.add(element)
      }
    }

    if (currentContainer.isNotEmpty()) {
      result.add(currentContainer)
    }

    return result
  }

  private fun sortContainer(
    container: List<JupyterStructureViewCellElement>,
    psiFile: JupyterFile,
    model: JupyterStructureViewModel,
    settings: JupyterStructureSortingOptionsState
  ): List<JupyterStructureViewCellElement> {
    val rootCell = container.firstOrNull()
    // A markdown root stays pinned at the front of its group, and only the cells after it are
    // sorted; a group without one has all its cells sorted.
    val isReorderableContainer = rootCell?.interval?.type == CellType.MARKDOWN

    val root = rootCell?.takeIf { isReorderableContainer }
    val codeCells = if (isReorderableContainer) container.drop(1) else container

    // Sort code cells by execution order
    val comparator = createExecutionOrderComparator(psiFile, model)
    val sortedCells = codeCells.sortedWith(comparator)

    // Apply priority filters to sorted code cells
    val filteredCells = applyPriorityFilters(sortedCells, settings, model)
    return if (root != null) listOf(root) + filteredCells else filteredCells
  }

  private fun List<JupyterStructureViewCellElement>.toIndexComparator():
    Comparator<JupyterStructureViewCellElement> {
    // Elements absent from the list compare as Int.MAX_VALUE, so they end up after every listed
    // element; if equal elements repeat, associateBy keeps the last index.
    val indexMap = this.withIndex().associateBy({ it.value }, { it.index })
    return Comparator<JupyterStructureViewCellElement> { e1, e2 ->
      (indexMap[e1] ?: Int.MAX_VALUE).compareTo(indexMap[e2] ?: Int.MAX_VALUE)
    }
  }

  private fun applyPriorityFilters(
    elements: List<JupyterStructureViewCellElement>,
    settings: JupyterStructureSortingOptionsState,
    model: JupyterStructureViewModel
  ): List<JupyterStructureViewCellElement> {
    // With both options off, the input list is returned as is, with no status lookups.
    if (!settings.areErrorsAndDeclinedOnTop && !settings.areNonExecutedOnTop) {
      return elements
    }

    // partition keeps the incoming relative order in both halves, so regular elements keep any
    // execution order already applied.
    val (priorityElements, regularElements) = elements.partition { element ->
      val status = model.getCellStatus(element.interval.ordinal)
      (settings.areErrorsAndDeclinedOnTop && status == ProgressStatus.STOPPED_ERROR) ||
      (settings.areNonExecutedOnTop && status == ProgressStatus.NOT_STARTED)
    }

    // Sort priority elements: errors first, then not executed, each in original order
    val sortedPriority = if (settings.areErrorsAndDeclinedOnTop && settings.areNonExecutedOnTop) {
      priorityElements.sortedWith(createPriorityComparator(model))
    } else {
      // With only one option on, every priority element has the same status, so ordering by
      // ordinal is enough.
      priorityElements.sortedBy { it.interval.ordinal }
    }

    return sortedPriority + regularElements
  }

  private fun createExecutionOrderComparator(
    psiFile: JupyterFile,
    model: JupyterStructureViewModel
  ): Comparator<JupyterStructureViewCellElement> {
    return Comparator { e1, e2 ->
      val interval1 = e1.interval
      val interval2 = e2.interval
      val status1 = model.getCellStatus(interval1.ordinal)
      val status2 = model.getCellStatus(interval2.ordinal)

      // Any status other than NOT_STARTED counts as executed, including STOPPED_ERROR, so failed
      // cells are ordered by their end time.
      val isExecuted1 = status1 != ProgressStatus.NOT_STARTED
      val isExecuted2 = status2 != ProgressStatus.NOT_STARTED

      when {
        // Executed cells come first
        isExecuted1 && !isExecuted2 -> -1
        !isExecuted1 && isExecuted2 -> 1
        // Both executed - sort by execution time
        isExecuted1 && isExecuted2 -> {
          val cell1 = interval1.toJupyterCell(psiFile)
          val cell2 = interval2.toJupyterCell(psiFile)
          // toEpochSecond drops sub-second precision, so two cells that finish within the same
          // second compare equal on time and fall back to ordinal order.
          val time1 = cell1?.executionEndTime?.toEpochSecond()
          val time2 = cell2?.executionEndTime?.toEpochSecond()

          // A cell without an end time (still running) comes after the cells that have one, so the
          // order stays transitive.
          nullsLast<Long>().compare(time1, time2).takeIf{it!=0}?:interval1.ordinal.compareTo(interval2.ordinal)
        }
        // Both not executed - keep original order
        else -> interval1.ordinal.compareTo(interval2.ordinal)
      }
    }
  }

  /**
   * Ranks are STOPPED_ERROR 0, NOT_STARTED 1 and all else 2, with ties broken by ordinal; for
   * example, a not-started cell at ordinal 1 and an error cell at ordinal 4 sort as the error cell
   * first.
   */
  private fun createPriorityComparator(
    model: JupyterStructureViewModel
  ): Comparator<JupyterStructureViewCellElement> {
    return compareBy<JupyterStructureViewCellElement> { element ->
      when (model.getCellStatus(element.interval.ordinal)) {
        ProgressStatus.STOPPED_ERROR -> 0    // Failed
        ProgressStatus.NOT_STARTED -> 1    // Not executed
        else -> 2                             // Regular
      }
    }.thenBy { it.interval.ordinal }  // Keep original order otherwise
  }
}
