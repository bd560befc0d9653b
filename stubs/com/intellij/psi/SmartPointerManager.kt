// Stand-in for the host IDE's smart PSI pointers, so that the plug-in runs outside the IDE.
package com.intellij.psi

import com.intellij.openapi.project.Project

class SmartPointerManager(val project: Project) {
  /** PSI here lives as long as its file, so the pointer keeps the element while it is valid. */
  class SmartPsiElementPointer<T : PsiElement>(private val value: T) {
    val element: T? get() = value.takeIf { it.isValid }
  }

  fun <T : PsiElement> createSmartPsiElementPointer(element: T): SmartPsiElementPointer<T> = SmartPsiElementPointer(element)

  companion object {
    @JvmStatic fun getInstance(project: Project): SmartPointerManager = project.getService(SmartPointerManager::class.java)
  }
}
