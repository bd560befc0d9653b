// Stand-in for the host IDE's tree node over a value, so that the plug-in runs outside the IDE.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project

abstract class AbstractTreeNode<T : Any>(val project: Project, var value: T) : PresentableNodeDescriptor() {
  abstract fun getChildren(): Collection<AbstractTreeNode<*>>

  open fun isAlwaysLeaf(): Boolean = false

  open fun canNavigate(): Boolean = false

  open fun navigate(requestFocus: Boolean) {}

  open fun expandOnDoubleClick(): Boolean = true

  override fun toString(): String = getPresentation().getText().ifEmpty { value.toString() }
}
