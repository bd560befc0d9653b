// Stand-in for the host IDE's customizable context menus, so that the plug-in runs outside the IDE.
package com.intellij.ide.ui.customization

import com.intellij.ui.PopupHandler
import java.awt.event.MouseListener
import javax.swing.JComponent

object CustomizationUtil {
  /** As [PopupHandler.installPopupMenu]: the menu group id and place are kept on the component. */
  @JvmStatic
  fun installPopupHandler(component: JComponent, groupId: String, place: String): MouseListener =
    PopupHandler.installPopupMenu(component, groupId, place)
}
