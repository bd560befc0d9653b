// Stand-in for the charting library's aesthetic mapping, so that the plug-in runs outside the IDE.
package org.jetbrains.letsPlot.intern

/** Which data columns feed which aesthetics. */
class AesMapping {
  var x: Any? = null
  var y: Any? = null
  var fill: Any? = null
  var color: Any? = null
  var slice: Any? = null
  var explode: Any? = null
  var size: Any? = null

  fun toMap(): Map<String, Any> = listOfNotNull(
    x?.let { "x" to it }, y?.let { "y" to it }, fill?.let { "fill" to it }, color?.let { "color" to it },
    slice?.let { "slice" to it }, explode?.let { "explode" to it }, size?.let { "size" to it },
  ).toMap()
}
