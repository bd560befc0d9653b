// Stand-in for the host IDE's error report attachment, so that the plug-in runs outside the IDE.
package com.intellij.openapi.diagnostic

/** A file attached to an error report; [isIncluded] says whether it is sent by default. */
class Attachment(val path: String, val displayText: String) {
  var isIncluded: Boolean = true
}
