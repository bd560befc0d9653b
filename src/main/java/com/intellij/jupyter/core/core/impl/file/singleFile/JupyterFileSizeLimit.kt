/*
 * Raises the platform's file size limits for files with the Jupyter notebook extension, so large
 * notebooks can still be loaded, analysed and previewed. Each limit is the larger of a fixed 300
 * MiB and the platform default, so a limit is never lowered.
 */
package com.intellij.jupyter.core.core.impl.file.singleFile

import com.intellij.notebooks.jupyter.core.jupyter.JupyterFileType
import com.intellij.openapi.vfs.limits.ExtensionSizeLimitInfo
import com.intellij.openapi.vfs.limits.FileSizeLimit
import kotlin.math.max

class JupyterFileSizeLimit : FileSizeLimit {
  override val acceptableExtensions = listOf(JupyterFileType.defaultExtension)

  override fun getLimits(): ExtensionSizeLimitInfo {
    // Taking the maximum keeps a platform default that was set above 300 MiB.
    val contentLoadLimit: Int = max(JUPYTER_FILE_SIZE_LIMIT, FileSizeLimit.defaultContentLoadLimit)
    val intellisenseLimit: Int = max(JUPYTER_FILE_SIZE_LIMIT, FileSizeLimit.defaultIntellisenseLimit)
    val previewLimit: Int = max(JUPYTER_FILE_SIZE_LIMIT, FileSizeLimit.defaultPreviewLimit)
    return ExtensionSizeLimitInfo(contentLoadLimit, intellisenseLimit, previewLimit, 1024 * 1024)
  }

  companion object {
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes, which still fits in an Int.
     */
    private const val JUPYTER_FILE_SIZE_LIMIT: Int = 300 * 1024 * 1024
  }
}
