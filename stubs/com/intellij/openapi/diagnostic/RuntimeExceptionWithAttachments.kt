// Stand-in for the host IDE's exception that carries report attachments, so that the plug-in runs outside the IDE.
package com.intellij.openapi.diagnostic

class RuntimeExceptionWithAttachments(message: String, vararg val attachments: Attachment) : RuntimeException(message)
