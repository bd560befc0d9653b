// Stand-in for the host IDE's action utilities (look-up by id, update-then-perform), so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionResult
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key
import java.awt.event.InputEvent

object ActionUtil {
  @JvmField val SHOW_TEXT_IN_TOOLBAR: Key<Boolean> = Key.create("SHOW_TEXT_IN_TOOLBAR")
  @JvmField val USE_SMALL_FONT_IN_TOOLBAR: Key<Boolean> = Key.create("USE_SMALL_FONT_IN_TOOLBAR")
  @JvmField val HIDE_DROPDOWN_ICON: Key<Boolean> = Key.create("HIDE_DROPDOWN_ICON")

  @JvmStatic
  fun getAction(id: String): AnAction? = ActionManager.getInstance().getAction(id)

  @JvmStatic
  fun getActionGroup(id: String): ActionGroup? = getAction(id) as? ActionGroup

  /** Runs the action's update on the event's presentation and tells whether it is enabled. */
  @JvmStatic
  fun lastUpdateAndCheckDumb(action: AnAction, event: AnActionEvent, visibilityMatters: Boolean): Boolean {
    // Calls update directly, with no dumb mode check; the platform's version also disables actions
    // that are not dumb-aware while indexing.
    action.update(event)
    return event.presentation.isEnabled && (!visibilityMatters || event.presentation.isVisible)
  }

  /** Updates the action, then performs it when enabled, telling [AnActionListener]s before and after. */
  @JvmStatic
  fun performAction(action: AnAction, event: AnActionEvent): AnActionResult {
    if (!lastUpdateAndCheckDumb(action, event, false)) return AnActionResult.failed(IllegalStateException("$action is disabled"))
    val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(AnActionListener.TOPIC)
    publisher.beforeActionPerformed(action, event)
    val result = try {
      action.actionPerformed(event)
      AnActionResult.PERFORMED
    }
    catch (t: Throwable) {
      publisher.afterActionPerformed(action, event, AnActionResult.failed(t))
      throw t
    }
    publisher.afterActionPerformed(action, event, result)
    return result
  }

  @JvmStatic
  fun invokeAction(action: AnAction, dataContext: DataContext, place: String, inputEvent: InputEvent?, onDone: Runnable?) {
    performAction(action, AnActionEvent.createEvent(action, dataContext, null, place, ActionUiKind.NONE, inputEvent))
    onDone?.run()
  }
}
