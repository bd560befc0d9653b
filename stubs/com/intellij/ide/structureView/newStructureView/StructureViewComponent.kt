// Stand-in for the host IDE's structure view component, so that the plug-in runs outside the IDE: a Swing tree of the model's elements.
package com.intellij.ide.structureView.newStructureView

import com.intellij.ide.structureView.StructureView
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.dnd.aware.DnDAwareTree
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElementWrapper
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * Tree nodes hold [TreeElementWrapper]s of the model's elements, filtered by the model's filters and sorted by
 * its sorters. The tree is rebuilt when the model reports a change.
 */
open class StructureViewComponent(
  private val fileEditor: FileEditor?,
  private val structureViewModel: StructureViewModel,
  private val project: Project,
  private val showRootNode: Boolean,
) : JPanel(BorderLayout()), StructureView {
  val tree: DnDAwareTree = DnDAwareTree(DefaultTreeModel(null))
  private val listener = StructureViewModel.ModelListener {
    if (SwingUtilities.isEventDispatchThread()) rebuild() else SwingUtilities.invokeLater { rebuild() }
  }

  init {
    tree.isRootVisible = showRootNode
    add(tree, BorderLayout.CENTER)
    structureViewModel.addModelListener(listener)
    Disposer.register(this) { structureViewModel.removeModelListener(listener) }
    // The view follows edits of its file, as the host's follows the file's PSI.
    (fileEditor as? TextEditor)?.getEditor()?.document?.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) = SwingUtilities.invokeLater { if (!Disposer.isDisposed(this@StructureViewComponent)) rebuild() }
    }, this)
    rebuild()
    @Suppress("LeakingThis") installTreePopupHandlers()
    addGroupByActions(DefaultActionGroup())
  }

  override fun getComponent(): JComponent = this

  override fun getTreeModel(): StructureViewModel = structureViewModel

  open fun getHeaderActions(): MutableList<AnAction> = addExpandCollapseActions()

  /**
   * Empty here; the IDE's view adds expand and collapse actions.
   */
  protected fun addExpandCollapseActions(): MutableList<AnAction> = mutableListOf()

  protected open fun addGroupByActions(result: DefaultActionGroup) = Unit

  /**
   * No popup menu is installed here, unlike the IDE's view.
   */
  protected open fun installTreePopupHandlers() = Unit

  private fun createNode(element: TreeElement): DefaultMutableTreeNode {
    val node = DefaultMutableTreeNode(TreeElementWrapper(project, element).also { it.update() })
    val filters = structureViewModel.getFilters()
    var children = element.getChildren().filter { child -> filters.all { it.isVisible(child) } }
    for (sorter in structureViewModel.getSorters().reversed()) children = children.sortedWith(sorter.getComparator())
    children.forEach { node.add(createNode(it)) }
    return node
  }

  /** Builds the tree anew from the model and expands it. */
  open fun rebuild() {
    (tree.model as DefaultTreeModel).setRoot(createNode(structureViewModel.getRoot()))
    var row = 0
    while (row < tree.rowCount) tree.expandRow(row++)
  }

  /** Selects the node of [element] (an element or an element's value). */
  override fun select(element: Any?, requestFocus: Boolean) {
    val root = tree.model.root as? DefaultMutableTreeNode ?: return
    val node = root.depthFirstEnumeration().toList().filterIsInstance<DefaultMutableTreeNode>().firstOrNull {
      val value = (it.userObject as? TreeElementWrapper)?.value
      value == element || (value as? StructureViewTreeElement)?.getValue().let { v -> v != null && v == element }
    } ?: return
    val path = TreePath(node.path)
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }

  /** The shown tree as text, one node a line, indented by depth. */
  fun treeText(): String = buildString {
    val root = tree.model.root as? DefaultMutableTreeNode ?: return@buildString
    fun visit(node: DefaultMutableTreeNode, depth: Int) {
      append("  ".repeat(depth)).append(node.toString()).append('\n')
      node.children().toList().forEach { visit(it as DefaultMutableTreeNode, depth + 1) }
    }
    if (showRootNode) visit(root, 0) else root.children().toList().forEach { visit(it as DefaultMutableTreeNode, 0) }
  }

  override fun dispose() = Unit
}
