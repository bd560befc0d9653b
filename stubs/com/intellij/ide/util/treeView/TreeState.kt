// Stand-in for the host IDE's tree expansion/selection snapshot, so that the plug-in runs outside the IDE.
package com.intellij.ide.util.treeView

import javax.swing.JTree
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

/** Expanded and selected paths under a root, kept as the text of their nodes so they survive a rebuild. */
class TreeState private constructor(private val expanded: List<List<String>>, private val selected: List<List<String>>) {
  fun applyTo(tree: JTree) {
    for (path in expanded.sortedBy { it.size }) find(tree, path)?.let { tree.expandPath(it) }
    tree.selectionPaths = selected.mapNotNull { find(tree, it) }.toTypedArray()
  }

  private fun find(tree: JTree, names: List<String>): TreePath? {
    var path = TreePath(tree.model.root ?: return null)
    if (names.firstOrNull() != path.lastPathComponent.toString()) return null
    for (name in names.drop(1)) {
      val node = path.lastPathComponent as? TreeNode ?: return null
      val child = (0 until node.childCount).map { node.getChildAt(it) }.firstOrNull { it.toString() == name } ?: return null
      path = path.pathByAddingChild(child)
    }
    return path
  }

  companion object {
    private fun names(path: TreePath): List<String> = path.path.map { it.toString() }

    @JvmStatic
    fun createOn(tree: JTree, root: TreePath): TreeState = TreeState(
      tree.getExpandedDescendants(root)?.toList().orEmpty().map(::names),
      tree.selectionPaths.orEmpty().filter { root.isDescendant(it) }.map(::names),
    )
  }
}
