// Stand-in for the host IDE's error of a settings page that cannot be applied, so that the plug-in runs outside the IDE.
package com.intellij.openapi.options

open class ConfigurationException(message: String?, val title: String = "Cannot Save Settings") : Exception(message)
