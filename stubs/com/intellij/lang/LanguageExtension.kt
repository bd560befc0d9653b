// Stand-in for the host IDE's per-language extensions, so that the plug-in runs outside the IDE.
package com.intellij.lang

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionBeans

/** Extensions of [name] whose `language` attribute is the language's id, made once each. */
open class LanguageExtension<T : Any>(val name: String) {
  private val cache = java.util.concurrent.ConcurrentHashMap<String, List<T>>()

  @Suppress("UNCHECKED_CAST")
  fun allForLanguage(language: Language): List<T> = cache.computeIfAbsent(language.id) { id ->
    ApplicationManager.descriptors.extensions(name).filter { it.attributes["language"] == id }
      .map { ExtensionBeans.create(ApplicationManager.getApplication(), it) as T }
  }

  fun forLanguage(language: Language): T? = allForLanguage(language).firstOrNull()
}
