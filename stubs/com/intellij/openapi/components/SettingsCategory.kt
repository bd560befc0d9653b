// Stand-in for the host IDE's settings categories, so that the plug-in runs outside the IDE.
package com.intellij.openapi.components

enum class SettingsCategory { UI, OTHER }
