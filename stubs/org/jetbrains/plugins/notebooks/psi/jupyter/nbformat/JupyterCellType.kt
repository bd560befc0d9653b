// Stand-in for the notebook platform's nbformat cell types, so that the plug-in runs outside the IDE.
package org.jetbrains.plugins.notebooks.psi.jupyter.nbformat

/** [value] is the nbformat "cell_type" name; SQL and DATA_INPUT are code cells with a custom header. */
enum class JupyterCellType(val value: String) {
  CODE("code"), MARKDOWN("markdown"), RAW("raw"), SQL("code"), DATA_INPUT("code");
}
