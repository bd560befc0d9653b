// Stand-in for the host IDE's drop target for drags from outside the IDE, so that the plug-in runs outside the IDE.
package com.intellij.ide.dnd

interface DnDNativeTarget : DnDTarget
