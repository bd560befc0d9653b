// Stand-in for the host IDE's colour scheme manager: one fixed light scheme whose colours can be set.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic
import java.awt.Color
import java.util.concurrent.ConcurrentHashMap

class EditorColorsManager {
  val globalScheme: EditorColorsScheme = Scheme("Default")

  /** A scheme with fixed default colours; colours set by key are kept. */
  class Scheme(override val name: String) : EditorColorsScheme {
    private val colors = ConcurrentHashMap<ColorKey, Color>()
    // Background is always white here, whatever colours are set.
    override val defaultBackground: Color get() = Color.WHITE

    override fun getColor(key: ColorKey): Color? = colors[key] ?: key.defaultColor

    override fun setColor(key: ColorKey, color: Color?) {
      if (color == null) colors.remove(key) else colors[key] = color
    }
  }

  companion object {
    @JvmField val TOPIC: Topic<EditorColorsListener> = Topic.create("EditorColorsListener", EditorColorsListener::class.java)

    @JvmStatic
    fun getInstance(): EditorColorsManager = ApplicationManager.getApplication().getService(EditorColorsManager::class.java)
  }
}
