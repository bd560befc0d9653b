/*
 * Exposes the useJupyterLabStyleNavigation flag of a JupyterSettings receiver as a mutable
 * property reference; get and set go straight to the setting.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class UseJupyterLabStyleNavigationReference(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  JupyterSettings::class.java,
  "useJupyterLabStyleNavigation",
  "getUseJupyterLabStyleNavigation()Z",
  0,
) {
  override fun get() = (receiver as JupyterSettings).useJupyterLabStyleNavigation

  /**
   * Throws if value is null or not a Boolean.
   */
  override fun set(value: Any?) {
    (receiver as JupyterSettings).useJupyterLabStyleNavigation = value as Boolean
  }
}
