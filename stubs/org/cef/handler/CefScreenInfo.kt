// Stand-in for the embedded browser's screen info, so that the plug-in runs outside the IDE: keeps what it is set to.
package org.cef.handler

import java.awt.Rectangle

class CefScreenInfo {
  var deviceScaleFactor: Double = 1.0
  var depth: Int = 24
  var depthPerComponent: Int = 8
  var isMonochrome: Boolean = false
  var rect: Rectangle = Rectangle()
  var availableRect: Rectangle = Rectangle()

  fun Set(deviceScaleFactor: Double, depth: Int, depthPerComponent: Int, isMonochrome: Boolean, rect: Rectangle, availableRect: Rectangle) {
    this.deviceScaleFactor = deviceScaleFactor
    this.depth = depth
    this.depthPerComponent = depthPerComponent
    this.isMonochrome = isMonochrome
    this.rect = rect
    this.availableRect = availableRect
  }
}
