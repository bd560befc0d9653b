// Stand-in for the host IDE's file node sort keys, so that the plug-in runs outside the IDE.
package com.intellij.ide.projectView.impl.nodes

class PsiFileNode private constructor() {
  /** Sorts file nodes by extension. */
  data class ExtensionSortKey(val extension: String) : Comparable<ExtensionSortKey> {
    override fun compareTo(other: ExtensionSortKey): Int = extension.compareTo(other.extension, ignoreCase = true)
  }
}
