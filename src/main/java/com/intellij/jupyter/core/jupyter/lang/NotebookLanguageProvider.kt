package com.intellij.jupyter.core.jupyter.lang

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

/**
 * A language a notebook can be switched to: the metadata (kernel spec, language info) it writes.
 */
interface NotebookLanguageProvider {
  val language: Language
  /**
   * Null when the language has no icon to show.
   */
  val icon: Icon?

  /** Whether the notebook may be switched to this language. */
  fun isApplicable(notebook: JupyterNotebook): Boolean

  /** The metadata to merge into the notebook's. */
  fun getLanguageMetadata(project: Project): ObjectNode

  /** Called once the merged metadata is flushed to [file]. */
  fun afterMetadataChanged(project: Project, file: VirtualFile) {}

  companion object {
    /**
     * The providers registered under this extension point name.
     */
    val EP_NAME: ExtensionPointName<NotebookLanguageProvider> = ExtensionPointName("com.intellij.jupyter.core.notebookLanguageProvider")
  }
}
