/*
 * Rebuilds each wheel event with its x and y passed through scaleDownHiDPIAware and every other
 * field copied, then sends it to the off-screen browser.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.NotebookGraphicsConfigurationManager
import com.intellij.ui.jcef.JBCefOsrHandlerBrowser
import java.awt.event.MouseWheelEvent

/** Hands wheel events over an output to the off-screen page, in the page's (scaled) coordinates. */
class MouseWheelForwarder(
  private val browser: JBCefOsrHandlerBrowser,
  private val graphicsConfigurationManager: NotebookGraphicsConfigurationManager,
) {
  fun forward(event: MouseWheelEvent) {
    // The coordinates stay relative to the event's component; only their scale changes.
    browser.sendMouseWheelEvent(MouseWheelEvent(
      event.component, event.id, event.`when`, event.modifiersEx,
      graphicsConfigurationManager.scaleDownHiDPIAware(event.x), graphicsConfigurationManager.scaleDownHiDPIAware(event.y),
      event.clickCount, event.isPopupTrigger, event.scrollType, event.scrollAmount, event.wheelRotation))
  }
}
