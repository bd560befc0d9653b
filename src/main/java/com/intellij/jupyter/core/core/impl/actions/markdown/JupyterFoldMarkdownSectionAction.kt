package com.intellij.jupyter.core.core.impl.actions.markdown

import com.intellij.jupyter.core.editor.markdown.NotebookStructureElement.NotebookSection

/**
 * Folds the markdown section of the selected markdown cell when the section is not folded yet.
 */
internal class JupyterFoldMarkdownSectionAction : JupyterMarkdownSectionFoldingAction() {
  /**
   * Available only while the section is unfolded, so it never shows next to an action that unfolds
   * it.
   */
  override fun isActionAvailable(sectionFolded: Boolean): Boolean = !sectionFolded

  override fun performFoldingAction(section: NotebookSection) {
    section.fold()
  }
}
