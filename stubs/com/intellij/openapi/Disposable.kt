// Stand-in for the host IDE's Disposable, so that the plug-in runs outside the IDE.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()

  interface Default : Disposable {
    override fun dispose() {}
  }
}
