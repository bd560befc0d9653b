// Stand-in for the host IDE's project view update reasons, so that the plug-in runs outside the IDE.
package com.intellij.ui.treeStructure

enum class ProjectViewUpdateCause { UNKNOWN, PLUGIN, PLUGIN_JUPYTER }
