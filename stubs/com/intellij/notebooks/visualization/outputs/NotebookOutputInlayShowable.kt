// Stand-in for the notebook platform's output component that knows whether it is on screen, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.outputs

interface NotebookOutputInlayShowable {
  var shown: Boolean
}
