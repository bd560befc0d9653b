/*
 * isActionAvailable returns sectionFolded as it is, so the action is available only for folded
 * sections, and performing it unfolds the given section.
 */
package com.intellij.jupyter.core.core.impl.actions.markdown

import com.intellij.jupyter.core.editor.markdown.NotebookStructureElement

internal class JupyterUnfoldMarkdownSectionAction : JupyterMarkdownSectionFoldingAction() {
  override fun isActionAvailable(sectionFolded: Boolean): Boolean {
    return sectionFolded
  }

  override fun performFoldingAction(section: NotebookStructureElement.NotebookSection) {
    section.unfold()
  }
}
