// Stand-in for the person at the host IDE's dialogs: answers queued by the runner (`answer TEXT`) or a test, so that the plug-in runs outside the IDE.
package com.intellij.openapi.ui

import java.util.concurrent.ConcurrentLinkedDeque

/**
 * Each dialog, prompt or input request takes the next queued answer; with none queued it is cancelled.
 * The texts "cancel" and "no" cancel, "ok" and "yes" accept without typing anything.
 */
object DialogAnswers {
  private val answers = ConcurrentLinkedDeque<String>()
  private val shown = ConcurrentLinkedDeque<String>()

  fun add(answer: String) { answers.add(answer) }

  fun poll(): String? = answers.poll()

  /** Records what a dialog showed (title and message), and prints it. */
  fun shown(text: String) {
    shown.add(text)
    println("dialog: $text")
  }

  /** What the dialogs showed, oldest first. */
  fun shownTexts(): List<String> = shown.toList()

  fun isCancel(answer: String?): Boolean = answer == null || answer.equals("cancel", true) || answer.equals("no", true)

  fun isPlainAccept(answer: String): Boolean = answer.equals("ok", true) || answer.equals("yes", true)
}
