// Stand-in for the notebook platform's output data key (what one cell output shows), so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.outputs

/** One output of a cell as the editor shows it; keys are compared by equality to tell changed outputs. */
interface NotebookOutputDataKey
