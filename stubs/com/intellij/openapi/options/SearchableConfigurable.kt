// Stand-in for the host IDE's settings page with an id, so that the plug-in runs outside the IDE.
package com.intellij.openapi.options

interface SearchableConfigurable : Configurable {
  fun getId(): String
}
