// Stand-in for the host IDE's own message bundle, so that the plug-in runs outside the IDE: the texts the plug-in asks for.
package com.intellij.ide

object IdeBundle {
  private val texts = mapOf("label.dont.show" to "Don't show again")

  @JvmStatic
  fun message(key: String, vararg params: Any): String = texts[key] ?: key
}
