// Stand-in for the host IDE's place where a quick-added toolbar action goes, so that the plug-in runs outside the IDE.
package com.intellij.ide.ui.customization

interface ToolbarQuickActionInsertStrategy
