// Stand-in for the host IDE's action presentation (text, icon, enabled, visible), so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.util.Key
import javax.swing.Icon

/**
 * Setters here fire no property change events, unlike the platform's Presentation, which notifies
 * its listeners of each change.
 */
class Presentation(text: String? = null) {
  var text: String? = text
  var description: String? = null
  var icon: Icon? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var isPerformGroup: Boolean = false
  var isPopupGroup: Boolean = false
  private val clientProperties = HashMap<Key<*>, Any?>()

  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) {
      isEnabled = value
      isVisible = value
    }

  @JvmName("setEnabledAndVisibleFunction")
  fun setEnabledAndVisible(enabled: Boolean) {
    isEnabledAndVisible = enabled
  }

  @JvmName("setTextFunction")
  fun setText(text: String?) {
    this.text = text
  }

  @JvmName("setVisibleFunction")
  fun setVisible(visible: Boolean) {
    isVisible = visible
  }

  @JvmName("setEnabledFunction")
  fun setEnabled(enabled: Boolean) {
    isEnabled = enabled
  }

  @JvmName("setPerformGroupFunction")
  fun setPerformGroup(performGroup: Boolean) {
    isPerformGroup = performGroup
  }

  fun <T> putClientProperty(key: Key<T>, value: T?) {
    clientProperties[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> getClientProperty(key: Key<T>): T? = clientProperties[key] as T?

  fun clone(): Presentation = Presentation(text).also { it.copyFrom(this) }

  fun copyFrom(other: Presentation) {
    text = other.text
    description = other.description
    icon = other.icon
    isEnabled = other.isEnabled
    isVisible = other.isVisible
    isPerformGroup = other.isPerformGroup
    isPopupGroup = other.isPopupGroup
    clientProperties.putAll(other.clientProperties)
  }
}
