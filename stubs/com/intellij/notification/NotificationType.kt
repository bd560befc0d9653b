// Stand-in for the host IDE's notification kinds, so that the plug-in runs outside the IDE.
package com.intellij.notification

enum class NotificationType { INFORMATION, WARNING, ERROR }
