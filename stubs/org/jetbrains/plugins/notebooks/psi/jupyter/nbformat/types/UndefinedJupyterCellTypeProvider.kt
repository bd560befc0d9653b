// Stand-in for the notebook platform's cell kind shown when selected cells differ, so that the plug-in runs outside the IDE.
package org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.types

class UndefinedJupyterCellTypeProvider : JupyterCellTypeProvider(null, "-") {
  override val isMergeActionSupported: Boolean get() = false

  override fun isSplitActionSupported(): Boolean = false
}
