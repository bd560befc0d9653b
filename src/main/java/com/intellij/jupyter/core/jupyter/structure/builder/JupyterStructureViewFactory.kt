/*
 * Chooses the structure view builder for a file. With the registry flag on, Jupyter files get the
 * notebook builder and other files get null. With the flag off, non-Markdown files are handed to
 * the Markdown structure view factory, which is looked up once when this factory is constructed.
 */
package com.intellij.jupyter.core.jupyter.structure.builder

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.lang.LanguageExtensionPoint
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.psi.jupyter.getMarkdownLanguage
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile

class JupyterStructureViewFactory : PsiStructureViewFactory {

  private val mdStructureViewFactory = getMarkdownStructureViewFactory()

  override fun getStructureViewBuilder(psiFile: PsiFile): StructureViewBuilder? {
    if (Registry.`is`("jupyter.new.structure.view")) {
      return (psiFile as? JupyterFile)?.let { JupyterStructureViewBuilder(it) }
    }

    val markdownLanguage = getMarkdownLanguage()
    // Markdown files get no builder from this factory.
    if (psiFile.language == markdownLanguage) return null

    // The non-null assertion throws if the file's view provider has no Markdown PSI.
    val markdownPsi = psiFile.viewProvider.getPsi(markdownLanguage)!!
    return mdStructureViewFactory?.getStructureViewBuilder(markdownPsi)
  }

  private fun getMarkdownStructureViewFactory(): PsiStructureViewFactory? {
    val epName = PsiStructureViewFactory.EP_NAME
    val markdownExtension = epName.iterable.firstOrNull { (it as LanguageExtensionPoint<PsiStructureViewFactory>).language == getMarkdownLanguage().id }
    return markdownExtension?.instance
  }
}
