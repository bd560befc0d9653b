// Stand-in for the host IDE's text presentation transformers (file bytes <-> document text), so that the plug-in runs outside the IDE.
package com.intellij.openapi.vfs.transformer

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionBeans
import com.intellij.openapi.vfs.VirtualFile

interface TextPresentationTransformer {
  fun fromPersistent(text: CharSequence, virtualFile: VirtualFile): CharSequence
  fun toPersistent(text: CharSequence, virtualFile: VirtualFile): CharSequence

  companion object {
    /** The `textPresentationTransformer` extension registered for the file's type name (attribute `fileType`). */
    fun forFile(file: VirtualFile): TextPresentationTransformer? =
      ApplicationManager.descriptors.extensions("com.intellij.textPresentationTransformer")
        .firstOrNull { it.attributes["fileType"] == file.fileType.name }
        ?.let { ExtensionBeans.create(ApplicationManager.getApplication(), it) as TextPresentationTransformer }
  }
}
