// Stand-in for the host IDE's editor markup model; the plug-in reads only its keys.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.util.Key

object EditorMarkupModelImpl {
  @JvmField val DISABLE_CODE_LENS: Key<Boolean> = Key.create("DISABLE_CODE_LENS")
}
