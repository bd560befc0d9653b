// Stand-in for the host IDE's secret string, so that the plug-in runs outside the IDE.
package com.intellij.credentialStore

/** A secret held as chars; [toString] with clear=true wipes them after reading. */
class OneTimeString(value: String) {
  private val chars = value.toCharArray()

  fun toString(clear: Boolean): String = String(chars).also { if (clear) chars.fill('\u0000') }

  override fun toString(): String = toString(false)
}
