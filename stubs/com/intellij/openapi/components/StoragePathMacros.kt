// Stand-in for the host IDE's storage file macros, so that the plug-in runs outside the IDE.
package com.intellij.openapi.components

object StoragePathMacros {
  const val WORKSPACE_FILE: String = "\$WORKSPACE_FILE\$"
}
