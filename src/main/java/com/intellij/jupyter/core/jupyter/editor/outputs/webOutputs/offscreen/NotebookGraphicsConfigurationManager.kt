/*
 * Tracks the display scale and JRE HiDPI mode of one editor's content component and converts pixel
 * values between component and device units. get creates one instance per editor on first use and
 * keeps it in the editor's user data. A listener on the component's "graphicsConfiguration"
 * property recomputes both values. When either changes, it stores them and notifies the registered
 * ScreenScaleChangedListeners. dispose removes that listener. Scales above 10 are logged as errors
 * but still used.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.ui.JreHiDpiUtil
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.EventDispatcher
import java.awt.Container
import java.awt.Rectangle
import java.beans.PropertyChangeListener
import java.util.EventListener
import kotlin.math.ceil
import kotlin.math.roundToInt

class NotebookGraphicsConfigurationManager private constructor(private val component: Container) : Disposable {

  fun interface ScreenScaleChangedListener : EventListener {
    fun screenScaleChanged(newScale: Float)
  }

  /**
   * Subscribers get the new scale after screenScale and hiDpi have already been updated.
   */
  val listeners: EventDispatcher<ScreenScaleChangedListener> = EventDispatcher.create(ScreenScaleChangedListener::class.java)

  var screenScale: Float = JBUIScale.sysScale(component.graphicsConfiguration)
    private set

  var hiDpi: Boolean = JreHiDpiUtil.isJreHiDPI(component.graphicsConfiguration)
    private set

  private val propertyChangeListener = PropertyChangeListener {
    val newScale = JBUIScale.sysScale(component.graphicsConfiguration)
    val newHiDpi = JreHiDpiUtil.isJreHiDPI(component.graphicsConfiguration)

    // Listeners fire only on an actual change, not on every configuration event.
    if (screenScale != newScale || newHiDpi != hiDpi) {
      Logger.getInstance(NotebookGraphicsConfigurationManager::class.java).info("Screen scale changed: $newScale, hiDpi: $newHiDpi")
      if (newScale > 10) {
        JupyterWebLog.error("Screen scale is too big: $newScale, hiDpi: $newHiDpi")
      }
      screenScale = newScale
      hiDpi = newHiDpi

      listeners.multicaster.screenScaleChanged(newScale)
    }
  }

  init {
    if (screenScale > 10) {
      JupyterWebLog.error("Screen scale is too big: $screenScale, hiDpi: $hiDpi")
    }
    // The listener is attached only after the initial scale and mode have been read.
    component.addPropertyChangeListener("graphicsConfiguration", propertyChangeListener)
  }

  override fun dispose() {
    component.removePropertyChangeListener("graphicsConfiguration", propertyChangeListener)
  }

  fun scaleUpRect(rectangle: Rectangle) = Rectangle(
    scaleUp(rectangle.x),
    scaleUp(rectangle.y),
    scaleUp(rectangle.width),
    scaleUp(rectangle.height))

  /**
   * In JRE HiDPI mode values pass through unchanged; otherwise they are scaled.
   */
  fun scaleDownHiDPIAware(value: Int) = if (hiDpi) value else scaleDown(value)
  fun scaleUpHiDPIAware(value: Int) = if (hiDpi) value else scaleUp(value)
  /**
   * scaleUp rounds up with ceil, while scaleDown rounds to the nearest value, so a round trip can
   * drift. Example at scale 1.5: scaleUp(101) = ceil(151.5) = 152, and scaleDown(101) =
   * round(67.33) = 67.
   */
  fun scaleUp(value: Int) = ceil(value * screenScale).toInt()
  fun scaleDown(value: Int) = (value / screenScale).roundToInt()

  companion object {
    private val KEY: Key<NotebookGraphicsConfigurationManager> = Key("NotebookGraphicsConfigurationManager")

    // The first call builds the manager on the editor's content component and stores it. Later
    // calls return that stored instance.
    fun get(editor: Editor): NotebookGraphicsConfigurationManager =
      editor.getUserData(KEY) ?: NotebookGraphicsConfigurationManager(editor.contentComponent).also { editor.putUserData(KEY, it) }

    fun getScreenScale(editor: Editor): Float {
      return get(editor).screenScale
    }
  }
}
