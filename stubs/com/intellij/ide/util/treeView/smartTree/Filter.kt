// Stand-in for the host IDE's structure tree filter, so that the plug-in runs outside the IDE.
package com.intellij.ide.util.treeView.smartTree

interface Filter {
  fun isVisible(treeNode: TreeElement): Boolean
}
