// Stand-in for the host IDE's tree node over a structure element, so that the plug-in runs outside the IDE.
package com.intellij.ide.util.treeView.smartTree

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class TreeElementWrapper(project: Project, value: TreeElement) : AbstractTreeNode<TreeElement>(project, value) {
  override fun getChildren(): Collection<AbstractTreeNode<*>> = value.getChildren().map { TreeElementWrapper(project, it) }

  override fun update(presentation: PresentationData) {
    val itemPresentation = value.getPresentation()
    presentation.setPresentableText(itemPresentation.getPresentableText())
    presentation.setIcon(itemPresentation.getIcon(false))
  }
}
