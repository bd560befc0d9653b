// Stand-in for the host IDE's view provider (the PSI trees of one file, one per language), so that the plug-in runs outside the IDE.
package com.intellij.psi

import com.intellij.lang.Language

class FileViewProvider(private val file: PsiFile) {
  /** The file's PSI in [language]: the file itself in its own language, else a view of the same text in that language. */
  fun getPsi(language: Language): PsiFile? = if (language == file.language) file else PsiFile(file.project, file.virtualFile, language)
}
