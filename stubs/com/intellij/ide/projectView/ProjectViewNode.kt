// Stand-in for the host IDE's project view node, so that the plug-in runs outside the IDE.
package com.intellij.ide.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class ProjectViewNode<T : Any>(project: Project, value: T, val settings: ViewSettings) : AbstractTreeNode<T>(project, value) {
  /** Whether [file] lies in this node's subtree. */
  abstract fun contains(file: VirtualFile): Boolean

  open fun getVirtualFile(): VirtualFile? = null

  open fun canRepresent(element: Any?): Boolean = element == value

  open fun getCacheableFile(): VirtualFile? = getVirtualFile()

  open fun getTypeSortKey(): Comparable<*>? = null

  open fun isRootNode(): Boolean = false
}
