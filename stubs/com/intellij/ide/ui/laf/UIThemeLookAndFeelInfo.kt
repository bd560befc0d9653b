// Stand-in for the host IDE's UI theme description, so that the plug-in runs outside the IDE.
package com.intellij.ide.ui.laf

/** A UI theme; [pluginId] is set for a theme that a plug-in brings. */
class UIThemeLookAndFeelInfo(val name: String, val author: String?, val pluginId: String? = null)
