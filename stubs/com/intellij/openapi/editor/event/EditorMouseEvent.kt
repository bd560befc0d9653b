// Stand-in for the host IDE's editor mouse event, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import java.awt.event.MouseEvent

class EditorMouseEvent(val editor: Editor, val mouseEvent: MouseEvent)
