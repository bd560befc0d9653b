// Stand-in for the embedded browser's drag data, so that the plug-in runs outside the IDE.
package org.cef.callback

class CefDragData
