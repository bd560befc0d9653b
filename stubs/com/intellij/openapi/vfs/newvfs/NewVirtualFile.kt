// Stand-in for the host IDE's file of a managed file system (with a settable timestamp), so that the plug-in runs outside the IDE.
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.VirtualFile

abstract class NewVirtualFile : VirtualFile() {
  abstract override var timeStamp: Long
}
