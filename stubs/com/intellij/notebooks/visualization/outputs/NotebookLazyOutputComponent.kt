// Stand-in for the notebook platform's output component that loads its content later, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.outputs

interface NotebookLazyOutputComponent {
  val ready: Boolean
}
