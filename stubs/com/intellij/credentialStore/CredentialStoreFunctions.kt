// Stand-in for the host IDE's credential store helpers, so that the plug-in runs outside the IDE.
package com.intellij.credentialStore

fun generateServiceName(subsystem: String, key: String): String = "$subsystem \u2014 $key"
