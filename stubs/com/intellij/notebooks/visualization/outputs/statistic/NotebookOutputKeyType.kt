// Stand-in for the notebook platform's kinds of cell output in usage statistics, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.outputs.statistic

enum class NotebookOutputKeyType { TEXT, ERROR, IMAGE, MARKDOWN, WEB, JSON, OTHER }
