/*
 * Runs notebook cells for the entry selected in the structure-view tree. A code-cell entry runs
 * only its own interval, while any other cell type runs every interval the element reports as
 * related. The update method shows the action only when the registry key is on and the selection
 * is a cell element, and it words the text by cell type. On execution, intervals become pointers
 * and the cells are run in the background through the execution manager of the backed notebook
 * file.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import com.intellij.ide.dnd.aware.DnDAwareTree
import com.intellij.ide.util.treeView.smartTree.TreeElementWrapper
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.helper.getContextComponent
import com.intellij.jupyter.core.jupyter.structure.elements.JupyterStructureViewCellElement
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import javax.swing.tree.DefaultMutableTreeNode

/**
 * Action to run individual sections (cells) from the Jupyter Structure View.
 * For non-code cells, runs all related intervals.
 * For code cells, runs only the individual cell.
 *
 * This action is enabled only when the `jupyter.new.structure.view` registry key is set.
 */
internal class JupyterRunSectionAction : AnAction() {
  /**
   * Read once per action instance, so a later registry change is not seen by an existing instance.
   */
  private val enabledInRegistry = Registry.`is`("jupyter.new.structure.view")

  /**
   * Runs on the EDT because update reads the Swing tree's selection.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val element = extractStructureViewElement(e) ?: return
    val editor = element.editor ?: return
    val interval = element.interval
    // For example, selecting a markdown heading runs all the intervals collected for it, not just
    // the heading cell.
    val intervals = if (interval.type == CellType.CODE) listOf(interval) else element.collectAllRelatedIntervals()
    // Pointers are created here on the calling thread, before the background launch.
    val cellPointers = getCellPointers(editor, intervals)
    val file = FileDocumentManager.getInstance().getFile(editor.document) ?: return
    // Files that are not backed notebooks end the action silently.
    val notebookVirtualFile = BackedNotebookVirtualFile.takeIfBacked(file) ?: return
    // Cell execution is started off the calling thread.
    launchBackground {
      JupyterExecutionManager.getInstance(project, notebookVirtualFile).runCells(cellPointers)
    }
  }

  private fun extractStructureViewElement(e: AnActionEvent): JupyterStructureViewCellElement? {
    val component = e.dataContext.getContextComponent() as? DnDAwareTree ?: return null
    // With several rows selected, only the first selection path is used.
    val startPath = component.selectionModel.selectionPaths?.firstOrNull() ?: return null
    val treeNode = startPath.lastPathComponent as? DefaultMutableTreeNode ?: return null
    val userValue = treeNode.userObject as? TreeElementWrapper ?: return null
    return userValue.value as? JupyterStructureViewCellElement
  }

  override fun update(e: AnActionEvent) {
    val element = extractStructureViewElement(e)
    // Both conditions must hold; otherwise the action is hidden, not merely disabled.
    if (enabledInRegistry && element != null) {
      e.presentation.setEnabledAndVisible(true)
      e.presentation.setText(
        if (element.interval.type == CellType.CODE) JupyterBundle.message("action.JupyterRunSectionAction.runCell.text")
        else JupyterBundle.message("action.JupyterRunSectionAction.text")
      )
    }
    else {
      e.presentation.setEnabledAndVisible(false)
    }
  }

  private fun getCellPointers(
    editor: Editor,
    intervals: List<NotebookCellLines.Interval>,
  ): List<NotebookIntervalPointer> {
    val ptrFactory = NotebookIntervalPointerFactory.get(editor)
    // One pointer per interval, kept in the same order as the intervals.
    return intervals.map { ptrFactory.create(it) }
  }
}
