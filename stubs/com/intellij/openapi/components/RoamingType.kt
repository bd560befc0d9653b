// Stand-in for the host IDE's settings roaming kinds, so that the plug-in runs outside the IDE.
package com.intellij.openapi.components

enum class RoamingType { DEFAULT, DISABLED }
