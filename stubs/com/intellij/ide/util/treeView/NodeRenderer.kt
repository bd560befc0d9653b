// Stand-in for the host IDE's tree node renderer: a Swing label with the node's presentation text and icon.
package com.intellij.ide.util.treeView

import java.awt.Component
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeCellRenderer

open class NodeRenderer : DefaultTreeCellRenderer() {
  override fun getTreeCellRendererComponent(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean,
                                            leaf: Boolean, row: Int, hasFocus: Boolean): Component {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)
    val node = (value as? DefaultMutableTreeNode)?.userObject as? PresentableNodeDescriptor ?: return this
    val presentation = node.getPresentation()
    // Fragments show as plain text; the IDE draws each fragment's attributes.
    text = presentation.getText()
    icon = presentation.getIcon(expanded)
    presentation.forcedTextForeground?.let { foreground = it }
    return this
  }
}
