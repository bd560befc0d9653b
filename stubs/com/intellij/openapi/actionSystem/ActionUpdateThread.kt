// Stand-in for the host IDE's action update thread choice, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

enum class ActionUpdateThread { BGT, EDT }
