// Stand-in for the embedded browser's request, so that the plug-in runs outside the IDE.
package org.cef.network

class CefRequest(val url: String, val method: String = "GET")
