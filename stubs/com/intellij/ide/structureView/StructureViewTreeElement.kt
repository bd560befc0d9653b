// Stand-in for the host IDE's element of a structure view, so that the plug-in runs outside the IDE.
package com.intellij.ide.structureView

import com.intellij.ide.util.treeView.smartTree.TreeElement

interface StructureViewTreeElement : TreeElement {
  /** What the element stands for; equal values mean the same element across rebuilds. */
  fun getValue(): Any?
  fun navigate(requestFocus: Boolean) = Unit
  fun canNavigate(): Boolean = false
  fun canNavigateToSource(): Boolean = false
}
