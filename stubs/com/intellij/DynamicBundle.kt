// Stand-in for the host IDE's message bundles, so that the plug-in runs outside the IDE.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val pathToBundle: String) {
  /**
   * Always Locale.ROOT here; the host follows the IDE's language.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, javaClass.classLoader) }

  /** The key's text with `{0}`-style parameters filled; a missing key throws, as the host's bundles do in tests. */
  fun getMessage(key: String, vararg params: Any?): String {
    val pattern = bundle.getString(key)
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }
}
