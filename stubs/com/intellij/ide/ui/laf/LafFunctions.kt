// Stand-in for the host IDE's look-and-feel helpers, so that the plug-in runs outside the IDE.
package com.intellij.ide.ui.laf

fun isThemeFromPlugin(theme: UIThemeLookAndFeelInfo): Boolean = theme.pluginId != null
