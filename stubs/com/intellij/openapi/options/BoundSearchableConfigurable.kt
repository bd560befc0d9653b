// Stand-in for the host IDE's settings page with an id, built from a bound panel, so that the plug-in runs outside the IDE.
package com.intellij.openapi.options

abstract class BoundSearchableConfigurable(displayName: String, helpTopic: String, private val id: String = helpTopic) :
  BoundConfigurable(displayName), SearchableConfigurable {
  override fun getId(): String = id
}
