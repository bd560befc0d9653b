/*
 * Binds the includeSourceRootsToPythonPath flag of a JupyterSettings receiver as a mutable
 * property reference; reads and writes pass through casts with no other logic.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class IncludeSourceRootsToPythonPathReference(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  JupyterSettings::class.java,
  "includeSourceRootsToPythonPath",
  "getIncludeSourceRootsToPythonPath()Z",
  0,
) {
  override fun get() = (receiver as JupyterSettings).includeSourceRootsToPythonPath

  /**
   * A null or non-Boolean value makes the cast throw.
   */
  override fun set(value: Any?) {
    (receiver as JupyterSettings).includeSourceRootsToPythonPath = value as Boolean
  }
}
