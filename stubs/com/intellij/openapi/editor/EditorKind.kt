// Stand-in for the host IDE's kinds of editors, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

enum class EditorKind { UNTYPED, MAIN_EDITOR, DIFF }
