// Stand-in for the host IDE's built-in server message receiver, so that the plug-in runs outside the IDE.
package org.jetbrains.io.jsonRpc

fun interface MessageServer {
  fun messageReceived(client: Client, message: CharSequence)
}
