// Stand-in for the host IDE's bean copier, so that the plug-in runs outside the IDE.
package com.intellij.util.xmlb

import java.lang.reflect.Modifier

object XmlSerializerUtil {
  /** Copies every non-static, non-transient field of [from] (and its superclasses) into [to]. */
  @JvmStatic
  fun <T : Any> copyBean(from: T, to: T) {
    // Copies private fields too, while the IDE's copyBean copies only the bean's serialized
    // properties.
    var cls: Class<*>? = from.javaClass
    while (cls != null && cls != Any::class.java) {
      for (field in cls.declaredFields) {
        if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers) || field.isSynthetic) continue
        field.isAccessible = true
        field.set(to, field.get(from))
      }
      cls = cls.superclass
    }
  }
}
