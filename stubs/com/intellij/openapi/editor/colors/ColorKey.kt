// Stand-in for the host IDE's colour keys, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.colors

import java.awt.Color
import java.util.concurrent.ConcurrentHashMap

class ColorKey private constructor(val externalName: String, val defaultColor: Color?) {
  override fun toString(): String = externalName

  companion object {
    private val keys = ConcurrentHashMap<String, ColorKey>()

    @JvmStatic
    fun find(externalName: String): ColorKey = keys.computeIfAbsent(externalName) { ColorKey(it, null) }

    @JvmStatic
    fun createColorKey(externalName: String, defaultColor: Color? = null): ColorKey =
      keys.computeIfAbsent(externalName) { ColorKey(it, defaultColor) }
  }
}
