// Stand-in for the host IDE's action events, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import java.awt.event.InputEvent

class AnActionEvent(
  val dataContext: DataContext,
  val presentation: Presentation,
  val place: String,
  val uiKind: ActionUiKind = ActionUiKind.NONE,
  val inputEvent: InputEvent? = null,
) {
  val project: Project? get() = getData(CommonDataKeys.PROJECT)

  /** The project's scope, else the application's: coroutines an action starts end with them. */
  val coroutineScope: CoroutineScope get() = project?.coroutineScope ?: ApplicationManager.getApplication().coroutineScope

  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)

  companion object {
    @JvmStatic
    fun createEvent(dataContext: DataContext, presentation: Presentation?, place: String, uiKind: ActionUiKind, inputEvent: InputEvent?): AnActionEvent =
      AnActionEvent(dataContext, presentation ?: Presentation(), place, uiKind, inputEvent)

    /** An event for [action]: its template presentation copied. */
    @JvmStatic
    fun createEvent(action: AnAction, dataContext: DataContext, presentation: Presentation?, place: String, uiKind: ActionUiKind, inputEvent: InputEvent?): AnActionEvent =
      AnActionEvent(dataContext, presentation ?: action.templatePresentation.clone(), place, uiKind, inputEvent)
  }
}
