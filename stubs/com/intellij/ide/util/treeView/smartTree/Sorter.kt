// Stand-in for the host IDE's structure tree sorter, so that the plug-in runs outside the IDE.
package com.intellij.ide.util.treeView.smartTree

interface Sorter {
  fun getComparator(): Comparator<in TreeElement>
}
