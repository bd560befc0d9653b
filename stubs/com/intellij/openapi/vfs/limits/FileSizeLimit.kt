// Stand-in for the host IDE's file size limits, so that the plug-in runs outside the IDE.
package com.intellij.openapi.vfs.limits

import com.intellij.openapi.extensions.ExtensionPointName

data class ExtensionSizeLimitInfo(val content: Int?, val intellisense: Int?, val preview: Int?, val binary: Int? = null)

interface FileSizeLimit {
  val acceptableExtensions: List<String>

  fun getLimits(): ExtensionSizeLimitInfo

  companion object {
    const val defaultContentLoadLimit: Int = 20 * 1024 * 1024
    const val defaultIntellisenseLimit: Int = 2500 * 1024
    const val defaultPreviewLimit: Int = 1024 * 1024

    private val limits: ExtensionPointName<FileSizeLimit> = ExtensionPointName("com.intellij.fileSizeLimit")

    /** The content load limit of the extension's registered [FileSizeLimit], else the default. */
    fun getContentLoadLimit(extension: String?): Int =
      limits.extensionList.firstOrNull { extension in it.acceptableExtensions }?.getLimits()?.content ?: defaultContentLoadLimit
  }
}
