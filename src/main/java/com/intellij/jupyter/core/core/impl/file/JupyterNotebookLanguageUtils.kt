package com.intellij.jupyter.core.core.impl.file

import com.intellij.lang.Language
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

/**
 * The language of a notebook's code cells, kept on its file.
 */
object JupyterNotebookLanguageUtils {
  /**
   * Kept in the file's user data, so it is never written into the file itself.
   */
  val NOTEBOOK_LANGUAGE_KEY: Key<Language> = Key.create("JUPYTER_NOTEBOOK_LANGUAGE")

  /**
   * A null language removes the stored one.
   */
  fun setNotebookLanguage(virtualFile: VirtualFile, language: Language?) {
    virtualFile.putUserData(NOTEBOOK_LANGUAGE_KEY, language)
  }

  fun getNotebookLanguage(virtualFile: VirtualFile): Language? = virtualFile.getUserData(NOTEBOOK_LANGUAGE_KEY)
}
