// Stand-in for the host IDE's context menu installer, so that the plug-in runs outside the IDE.
package com.intellij.ui

import java.awt.event.MouseAdapter
import java.awt.event.MouseListener
import javax.swing.JComponent

/** Popups are not shown by the stand-in: the group id and place are kept as client properties of the component. */
object PopupHandler {
  const val GROUP_PROPERTY: String = "PopupHandler.groupId"
  const val PLACE_PROPERTY: String = "PopupHandler.place"

  @JvmStatic
  fun installPopupMenu(component: JComponent, groupId: String, place: String): MouseListener {
    component.putClientProperty(GROUP_PROPERTY, groupId)
    component.putClientProperty(PLACE_PROPERTY, place)
    return object : MouseAdapter() {}.also(component::addMouseListener)
  }
}
