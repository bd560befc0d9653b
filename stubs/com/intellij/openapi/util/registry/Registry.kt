// Stand-in for the host IDE's registry of advanced switches, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util.registry

import com.intellij.openapi.application.ApplicationManager

/**
 * Keys come from `<registryKey key=".." defaultValue=".."/>` of the descriptors; a system property of the
 * same name overrides the default.
 */
object Registry {
  @JvmStatic
  fun get(key: String): RegistryValue = RegistryValue(key)

  @JvmStatic
  fun `is`(key: String): Boolean = get(key).asBoolean()

  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean = get(key).valueOrNull()?.toBoolean() ?: defaultValue
}

class RegistryValue(val key: String) {
  internal fun valueOrNull(): String? = System.getProperty(key)
    ?: ApplicationManager.descriptors.extensions("com.intellij.registryKey").firstOrNull { it.attributes["key"] == key }?.attributes?.get("defaultValue")

  /**
   * An undefined key reads as false here; the IDE's registry throws MissingResourceException.
   */
  fun asBoolean(): Boolean = valueOrNull()?.toBoolean() ?: false

  /** For a key whose value lists options ("a|b*|c"), the one marked with '*' (or the whole value). */
  val selectedOption: String?
    get() {
      val value = valueOrNull() ?: return null
      if ('|' !in value) return value
      return value.split('|').firstOrNull { it.endsWith("*") }?.removeSuffix("*")
    }
}
