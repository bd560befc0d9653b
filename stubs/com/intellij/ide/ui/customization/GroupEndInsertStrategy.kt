// Stand-in for the host IDE's quick-add place at the end of an action group, so that the plug-in runs outside the IDE.
package com.intellij.ide.ui.customization

class GroupEndInsertStrategy(val groupId: String) : ToolbarQuickActionInsertStrategy
