// Stand-in for the host IDE's banner above an editor, so that the plug-in runs outside the IDE.
package com.intellij.ui

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.ColorKey
import java.awt.BorderLayout
import java.awt.Color
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.JPanel

/** A text with action links; keeps its [status], text and link texts. */
open class EditorNotificationPanel(background: Color? = null, val status: Status = Status.Info) : JPanel(BorderLayout()) {
  enum class Status { Info, Success, Warning, Error, Promo }

  constructor(status: Status) : this(null, status)

  /**
   * Ignores editor and backgroundKey, which the IDE uses to pick the background colour.
   */
  constructor(editor: Editor?, background: Color?, backgroundKey: ColorKey?, status: Status) : this(background, status)

  private val label = JLabel()
  private val links = JPanel(FlowLayout(FlowLayout.LEFT))

  init {
    if (background != null) this.background = background
    add(label, BorderLayout.CENTER)
    add(links, BorderLayout.EAST)
  }

  fun getText(): String = label.text.orEmpty()

  fun setText(text: String) { label.text = text }

  /** A link that runs [action] when clicked. */
  fun createActionLabel(text: String, action: Runnable): JLabel = JLabel(text).also {
    it.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = action.run()
    })
    links.add(it)
  }

  /** The close button: a link that runs [action]. */
  fun setCloseAction(action: Runnable) {
    createActionLabel("\u00d7", action)
  }
}
