// Stand-in for the host IDE's listener of performed actions, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionResult
import com.intellij.util.messages.Topic

interface AnActionListener {
  fun beforeActionPerformed(action: AnAction, event: AnActionEvent) {}
  fun afterActionPerformed(action: AnAction, event: AnActionEvent, result: AnActionResult) {}

  companion object {
    @JvmField val TOPIC: Topic<AnActionListener> = Topic.create("action changes", AnActionListener::class.java)
  }
}
