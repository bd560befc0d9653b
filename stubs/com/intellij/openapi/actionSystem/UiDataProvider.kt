// Stand-in for the host IDE's UI data providers (components that add data to contexts), so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

interface UiDataProvider {
  fun uiDataSnapshot(sink: DataSink)
}
