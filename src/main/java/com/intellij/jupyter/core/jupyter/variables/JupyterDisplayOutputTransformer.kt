/*
 * Declares an extension point for turning a Jupyter output into display text, with a companion
 * helper that queries the registered implementations in extension-list order.
 */
package com.intellij.jupyter.core.jupyter.variables

import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutput
import com.intellij.openapi.extensions.ExtensionPointName

interface JupyterDisplayOutputTransformer {
  fun transformOutput(jupyterOutput: JupyterOutput): String?

  companion object {
    val EP = ExtensionPointName.create<JupyterDisplayOutputTransformer>("com.intellij.jupyter.core.jupyter.displayOutputTransformer")

    // Returns the result of the first extension that can transform the output
    fun transformOutput(jupyterOutput: JupyterOutput): String? {
      EP.extensionList.forEach {
        val transformedOutput = it.transformOutput(jupyterOutput)
        if (transformedOutput != null) {
          return transformedOutput
        }
      }

      // Reached when no extension is registered or every one returned null.
      return null
    }
  }
}
