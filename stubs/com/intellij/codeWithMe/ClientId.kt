// Stand-in for the host IDE's client identity (the stand-in has one local client).
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic val localId: ClientId = ClientId("Host")
    /**
     * Always the local client here, never null.
     */
    @JvmStatic val currentOrNull: ClientId? get() = localId
  }
}
