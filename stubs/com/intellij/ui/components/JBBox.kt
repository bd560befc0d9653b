// Stand-in for the host IDE's box container, so that the plug-in runs outside the IDE.
package com.intellij.ui.components

import javax.swing.Box

open class JBBox(axis: Int) : Box(axis)
