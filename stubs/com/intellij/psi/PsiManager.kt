// Stand-in for the host IDE's PSI manager (PSI files of virtual files), so that the plug-in runs outside the IDE.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile

/** One PSI file per virtual file: a [JupyterFile] for a notebook, a plain [PsiFile] otherwise. */
class PsiManager(val project: Project) {
  private val key = Key.create<PsiFile>("PsiManager.psi." + project.name)

  @Synchronized
  fun findFile(file: VirtualFile): PsiFile? {
    if (file.isDirectory || !file.isValid) return null
    file.getUserData(key)?.let { return it }
    val psi = if (file.name.endsWith(".ipynb")) JupyterFile(project, file)
              else PsiFile(project, file, Language.findLanguageByID(if (file.name.endsWith(".py")) "Python" else "") ?: Language.ANY)
    file.putUserData(key, psi)
    return psi
  }

  fun findDirectory(file: VirtualFile): PsiDirectory? = if (file.isDirectory) PsiDirectory(project, file) else null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}
