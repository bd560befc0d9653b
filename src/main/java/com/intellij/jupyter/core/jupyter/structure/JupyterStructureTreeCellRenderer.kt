/*
 * Draws each structure-view row as a reused panel, with the element's icon and text in the center
 * and an execution indicator on the right. Any value that is not a cell element with
 * PresentationData falls back to the stock node renderer. For cell elements the stock renderer
 * still runs, but only to lend its selection-aware colors to the panel. The right side shows a
 * state icon for running, queued or cancelled cells, and otherwise the execution count, colored by
 * outcome. The panel and both text components are shared by every row, so each call must clear
 * them before filling them again.
 */
package com.intellij.jupyter.core.jupyter.structure

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.NodeRenderer
import com.intellij.jupyter.core.jupyter.structure.elements.JupyterStructureViewCellElement
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureElementState
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer

/**
 * Custom tree cell renderer for Jupyter Structure View.
 * Supports displaying different styles for elements:
 * - Level 1 elements - bold
 * - All other elements - regular weight
 * - Execution state icon or execution count display
 */
class JupyterStructureTreeCellRenderer : TreeCellRenderer {
  /**
   * Serves both as the fallback renderer and as the source of selection- and focus-dependent
   * colors for custom rows.
   */
  private val defaultRenderer = NodeRenderer()
  /**
   * One panel instance is returned for every custom-rendered row, so whatever it shows must be
   * rebuilt on each call.
   */
  private val panel = BorderLayoutPanel()
  private val centerComponent = SimpleColoredComponent()
  private val rightComponent = SimpleColoredComponent()

  init {
    panel.addToCenter(centerComponent)
    panel.addToRight(rightComponent)
    // Without opacity the background copied from the stock renderer, such as the selection
    // highlight, would not be painted.
    panel.isOpaque = true
  }

  override fun getTreeCellRendererComponent(
    tree: JTree,
    value: Any?,
    selected: Boolean,
    expanded: Boolean,
    leaf: Boolean,
    row: Int,
    hasFocus: Boolean,
  ): Component {
    // Nodes that do not resolve to a structure cell element get the plain stock rendering.
    val element =
      getElement(value) ?: return getDefaultRenderer(tree, value, selected, expanded, leaf, row, hasFocus)

    val presentation = element.presentation
    if (presentation !is PresentationData) {
      return getDefaultRenderer(tree, value, selected, expanded, leaf, row, hasFocus)
    }

    // The stock component is not returned here; it is only queried for colors so custom rows match
    // selected and unselected rows.
    val component = defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)

    panel.background = component.background
    centerComponent.foreground = component.foreground
    rightComponent.foreground = component.foreground

    // The components are shared between rows, so skipping this would leave the previous row's text
    // and icon in this one.
    centerComponent.clear()
    rightComponent.clear()
    centerComponent.icon = presentation.getIcon(false)

    val attributes =
      if (element.level == 1) {
        // Level-1 elements - bold
        SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
      } else {
        // All other elements - regular style
        SimpleTextAttributes.REGULAR_ATTRIBUTES
      }

    // A null text becomes an empty string, so the row still shows its icon and indicator.
    val presentableText = presentation.presentableText ?: ""
    centerComponent.append(presentableText, attributes)

    val executionState = element.getExecutionState()
    val executionCount = element.executionCountString

    // The order of the branches sets precedence: a state reporting both running and queued gets
    // the running icon.
    val icon =
      when {
        executionState.isRunning -> AllIcons.RunConfigurations.TestState.Run_run
        executionState.isQueued -> AllIcons.General.History
        executionState.isCancelled -> AllIcons.Actions.Cancel
        else -> null
      }

    // When a state icon is shown, the execution count is not drawn at all.
    if (icon != null) {
      rightComponent.icon = icon
      return panel
    }

    // The count is shown only when the element has one and its state is not NOT_RUNNING. For
    // example, a completed cell's count is drawn in the success color and an errored cell's count
    // in error attributes.
    if (executionCount != null
      && executionState != JupyterStructureElementState.NOT_RUNNING
    ) {
      val countAttributes = when {
        executionState.isError -> SimpleTextAttributes.ERROR_ATTRIBUTES
        // Style 0 is the plain font style, with the label success color as foreground.
        executionState.isCompleted -> SimpleTextAttributes(0, UIUtil.getLabelSuccessForeground())
        else -> SimpleTextAttributes.REGULAR_ATTRIBUTES
      }
      rightComponent.append(executionCount, countAttributes)
    }

    return panel
  }

  /**
   * Unwraps DefaultMutableTreeNode, then its AbstractTreeNode user object, then that node's value;
   * any mismatch yields null.
   */
  private fun getElement(value: Any?): JupyterStructureViewCellElement? {
    val node = value as? DefaultMutableTreeNode ?: return null
    val abstractTreeNode = node.userObject as? AbstractTreeNode<*> ?: return null
    return abstractTreeNode.value as? JupyterStructureViewCellElement
  }

  private fun getDefaultRenderer(
    tree: JTree,
    value: Any?,
    selected: Boolean,
    expanded: Boolean,
    leaf: Boolean,
    row: Int,
    hasFocus: Boolean,
  ): Component {
    return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)
  }
}
