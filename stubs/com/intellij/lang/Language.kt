// Stand-in for the host IDE's languages, so that the plug-in runs outside the IDE.
package com.intellij.lang

import java.util.concurrent.ConcurrentHashMap

open class Language(val id: String, open val displayName: String = id) {
  init {
    // A second language with the same id is silently ignored here; the platform throws instead.
    registered.putIfAbsent(id, this)
  }

  /** The file type of the language's files, when the host registers one. */
  open val associatedFileType: com.intellij.openapi.fileTypes.LanguageFileType? get() = null

  override fun toString(): String = "Language: $id"

  companion object {
    private val registered = ConcurrentHashMap<String, Language>()

    @JvmField
    val ANY: Language = Language("")

    /** Languages the host knows (see host.xml `language` extensions) are created on first lookup. */
    @JvmStatic
    fun findLanguageByID(id: String?): Language? {
      id ?: return null
      registered[id]?.let { return it }
      com.intellij.openapi.application.ApplicationManager.descriptors.extensions("com.intellij.language")
        .filter { it.attributes["id"] == id }
        .forEach { Class.forName(it.implementationClass).kotlin.objectInstance }
      return registered[id]
    }

    @JvmStatic
    fun getRegisteredLanguages(): Collection<Language> = registered.values
  }
}
