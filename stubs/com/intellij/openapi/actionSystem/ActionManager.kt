// Stand-in for the host IDE's action registry, filled from the descriptors' <actions>, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import com.intellij.DynamicBundle
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.children
import org.w3c.dom.Element
import java.awt.Component
import java.awt.event.InputEvent
import java.util.concurrent.ConcurrentHashMap

/**
 * Actions by id: `<action id class text>`, `<group id class popup>` with nested actions, `<reference ref>`,
 * `<separator>` and `<add-to-group group-id anchor relative-to-action>`. Texts come from the attribute or
 * from `action.<id>.text` of the `<actions resource-bundle>` bundle.
 */
class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()
  private val ids = java.util.IdentityHashMap<AnAction, String>()

  init {
    val descriptors = ApplicationManager.descriptors
    for (root in descriptors.roots) {
      for (block in root.children("actions")) {
        val bundleName = block.getAttribute("resource-bundle").ifEmpty { null } ?: root.children("resource-bundle").firstOrNull()?.textContent?.trim()
        val bundle = bundleName?.let { DynamicBundle(it) }
        block.children().forEach { load(it, null, bundle) }
      }
    }
  }

  private fun load(element: Element, parent: DefaultActionGroup?, bundle: DynamicBundle?) {
    when (element.tagName) {
      "action", "group" -> {
        val id = element.getAttribute("id")
        val className = element.getAttribute("class")
        val action = when {
          className.isNotEmpty() -> create(className)
          element.tagName == "group" -> DefaultActionGroup()
          else -> return
        }
        val text = element.getAttribute("text").ifEmpty { null }
                   ?: bundle?.let { b -> runCatching { b.getMessage("${if (element.tagName == "group") "group" else "action"}.$id.text") }.getOrNull() }
        if (text != null) action.templatePresentation.text = text
        element.getAttribute("description").ifEmpty { null }?.let { action.templatePresentation.description = it }
        if (action is ActionGroup && element.getAttribute("popup") == "true") action.isPopup = true
        if (id.isNotEmpty()) registerAction(id, action)
        parent?.add(action)
        element.children().forEach { child ->
          when (child.tagName) {
            "add-to-group" -> addToGroup(child, action)
            else -> if (action is DefaultActionGroup) load(child, action, bundle)
          }
        }
      }
      "reference" -> getAction(element.getAttribute("ref").ifEmpty { element.getAttribute("id") })?.let { parent?.add(it) }
      "separator" -> parent?.addSeparator()
    }
  }

  private fun addToGroup(element: Element, action: AnAction) {
    val group = getAction(element.getAttribute("group-id")) as? DefaultActionGroup ?: return
    val anchor = when (element.getAttribute("anchor")) {
      "first" -> Constraints.Anchor.FIRST
      "before" -> Constraints.Anchor.BEFORE
      "after" -> Constraints.Anchor.AFTER
      else -> Constraints.Anchor.LAST
    }
    group.add(action, Constraints(anchor, element.getAttribute("relative-to-action").ifEmpty { null }))
  }

  private fun create(className: String): AnAction {
    val constructor = Class.forName(className).getDeclaredConstructor()
    constructor.isAccessible = true
    return constructor.newInstance() as AnAction
  }

  fun getAction(id: String): AnAction? = actions[id]

  fun getId(action: AnAction): String? = synchronized(ids) { ids[action] }

  fun registerAction(id: String, action: AnAction) {
    // A second action under a taken id replaces the first here, while the platform reports an
    // error for the taken id and keeps the first.
    actions[id] = action
    synchronized(ids) { ids[action] = id }
  }

  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar = ActionToolbar(place, group, horizontal)

  /** Performs [action] with the component's data context (the editor's, when [component] is inside one). */
  fun tryToExecute(action: AnAction, inputEvent: InputEvent?, component: Component?, place: String?, now: Boolean) {
    // The now flag is ignored here: the action always runs at once and nothing is returned, while
    // the platform returns an ActionCallback and may run the action later when now is false.
    val event = AnActionEvent.createEvent(action, DataContext.forComponent(component), null, place ?: ActionPlaces.UNKNOWN, ActionUiKind.NONE, inputEvent)
    ActionUtil.performAction(action, event)
  }

  companion object {
    @JvmStatic
    fun getInstance(): ActionManager = ApplicationManager.getApplication().getService(ActionManager::class.java)
  }
}
