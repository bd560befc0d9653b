// Stand-in for the host IDE's soft wrap painters, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.impl.softwrap

interface SoftWrapPainter
