// Stand-in for the host IDE's editor creation/release events, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory

class EditorFactoryEvent(val factory: EditorFactory, val editor: Editor)
