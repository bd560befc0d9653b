/*
 * Binds the matplotlibStyle setting of a JupyterSettings receiver as a mutable property reference,
 * so callers can read and set the style through one object.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibStyle
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * The signature is the getter's JVM descriptor, which names JupyterMatplotlibStyle as the return
 * type.
 */
private class MatplotlibStyleReference(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  JupyterSettings::class.java,
  "matplotlibStyle",
  "getMatplotlibStyle()Lcom/intellij/jupyter/core/jupyter/editor/outputs/colorThemes/palettes/JupyterMatplotlibStyle;",
  0,
) {
  override fun get() = (receiver as JupyterSettings).matplotlibStyle

  /**
   * Throws if value is null or not a JupyterMatplotlibStyle.
   */
  override fun set(value: Any?) {
    (receiver as JupyterSettings).matplotlibStyle = value as JupyterMatplotlibStyle
  }
}
