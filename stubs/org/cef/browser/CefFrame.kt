// Stand-in for the embedded browser's frame, so that the plug-in runs outside the IDE.
package org.cef.browser

class CefFrame(val url: String, val isMain: Boolean = true)
