// Stand-in for the host IDE's scroll kinds, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

enum class ScrollType { RELATIVE, CENTER, MAKE_VISIBLE }
