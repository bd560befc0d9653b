// Stand-in for the host IDE's structure tree element, so that the plug-in runs outside the IDE.
@file:Suppress("INAPPLICABLE_JVM_NAME")
package com.intellij.ide.util.treeView.smartTree

import com.intellij.navigation.ItemPresentation

interface TreeElement {
  fun getPresentation(): ItemPresentation

  @get:JvmName("presentationProperty") val presentation: ItemPresentation get() = getPresentation()
  fun getChildren(): Array<out TreeElement>
}
