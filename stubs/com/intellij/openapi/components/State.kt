// Stand-in for the host IDE's state storage annotation, so that the plug-in runs outside the IDE.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
annotation class State(
  val name: String,
  val storages: Array<Storage> = [],
  val category: SettingsCategory = SettingsCategory.OTHER,
)
