/*
 * Wraps the allowASCIIColoringInErrorOutputs flag of a JupyterSettings receiver as a mutable
 * Kotlin property reference, so code that takes a KMutableProperty0 can read and write it.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class AllowASCIIColoringInErrorOutputsReference(receiver: Any?)
  : MutablePropertyReference0Impl(receiver, JupyterSettings::class.java, "allowASCIIColoringInErrorOutputs",
                                  "getAllowASCIIColoringInErrorOutputs()Z", 0) {
  override fun get() = (receiver as JupyterSettings).allowASCIIColoringInErrorOutputs

  /**
   * Throws if value is null or not a Boolean.
   */
  override fun set(value: Any?) {
    (receiver as JupyterSettings).allowASCIIColoringInErrorOutputs = value as Boolean
  }
}
