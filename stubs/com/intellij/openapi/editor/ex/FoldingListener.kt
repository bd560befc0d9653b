// Stand-in for the host IDE's folding listeners, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.FoldRegion

interface FoldingListener {
  fun onFoldRegionStateChange(region: FoldRegion) {}
  fun onFoldProcessingEnd() {}
  fun beforeFoldRegionRemoved(region: FoldRegion) {}
}
