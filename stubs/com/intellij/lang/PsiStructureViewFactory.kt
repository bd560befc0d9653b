// Stand-in for the host IDE's per-language structure view factories, so that the plug-in runs outside the IDE.
package com.intellij.lang

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.openapi.extensions.ExtensionBeans
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile

/** Makes the structure view of a file; registered per language as `lang.psiStructureViewFactory`. */
interface PsiStructureViewFactory {
  fun getStructureViewBuilder(psiFile: PsiFile): StructureViewBuilder?

  companion object {
    private const val NAME = "com.intellij.lang.psiStructureViewFactory"

    init {
      ExtensionBeans.registerBean(NAME) { LanguageExtensionPoint<PsiStructureViewFactory>(it.attributes["language"].orEmpty(), it.implementationClass.orEmpty()) }
    }

    /** The registrations, as beans of language and implementation. */
    val EP_NAME: ExtensionPointName<LanguageExtensionPoint<PsiStructureViewFactory>> = ExtensionPointName(NAME)
  }
}
