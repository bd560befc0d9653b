// Stand-in for the host IDE's built-in server client, so that the plug-in runs outside the IDE.
package org.jetbrains.io.jsonRpc

import com.intellij.openapi.util.UserDataHolderBase

abstract class Client : UserDataHolderBase()
