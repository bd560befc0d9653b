// Stand-in for the host IDE's toolbar action button that shows its text, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation

open class ActionButtonWithText(action: AnAction, presentation: Presentation, place: String) : ActionButton(action, presentation, place)
