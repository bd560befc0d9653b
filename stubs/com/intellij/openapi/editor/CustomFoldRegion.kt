// Stand-in for the host IDE's custom fold regions; the plug-in reads only its marker key.
package com.intellij.openapi.editor

import com.intellij.openapi.util.Key

interface CustomFoldRegion {
  companion object {
    @JvmField val IMMUTABLE_FOLD_REGION: Key<Boolean> = Key.create("IMMUTABLE_FOLD_REGION")
  }
}
