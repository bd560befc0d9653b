// Stand-in for the host IDE's document implementation; the plug-in reads only its keys.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.util.Key

object DocumentImpl {
  @JvmField val IGNORE_RANGE_GUARDS_ON_FULL_UPDATE: Key<Boolean> = Key.create("IGNORE_RANGE_GUARDS_ON_FULL_UPDATE")
}
