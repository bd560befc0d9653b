/*
 * Binds uploadLibsToRemoteServer of a JupyterSettings receiver as a mutable property reference
 * whose accessors cast and then delegate.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class UploadLibsToRemoteServerReference(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  JupyterSettings::class.java,
  "uploadLibsToRemoteServer",
  "getUploadLibsToRemoteServer()Z",
  0,
) {
  override fun get() = (receiver as JupyterSettings).uploadLibsToRemoteServer

  /**
   * Null or non-Boolean values make the cast throw.
   */
  override fun set(value: Any?) {
    (receiver as JupyterSettings).uploadLibsToRemoteServer = value as Boolean
  }
}
