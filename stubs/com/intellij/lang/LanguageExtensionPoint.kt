// Stand-in for the host IDE's bean of a per-language extension, so that the plug-in runs outside the IDE.
package com.intellij.lang

/** A `language` + `implementationClass` registration. */
open class LanguageExtensionPoint<T : Any>(var language: String = "", var implementationClass: String = "") {
  @Suppress("UNCHECKED_CAST")
  val instance: T by lazy { Class.forName(implementationClass).getDeclaredConstructor().newInstance() as T }
}
