// Stand-in for the host IDE's statistics field factory, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.openapi.fileTypes.FileType

object EventFields {
  @JvmField val Version: PrimitiveEventField<String> = PrimitiveEventField("version")
  @JvmField val FileType: PrimitiveEventField<FileType?> = PrimitiveEventField("file_type")

  @JvmStatic fun Int(name: String): IntEventField = IntEventField(name)
  @JvmStatic fun Long(name: String): PrimitiveEventField<Long> = PrimitiveEventField(name)
  @JvmStatic fun Boolean(name: String): PrimitiveEventField<Boolean> = PrimitiveEventField(name)
  /**
   * Values stay as given in this stub, while the host's rounded fields round each value to a power
   * of two.
   */
  @JvmStatic fun RoundedInt(name: String): RoundedIntEventField = RoundedIntEventField(name)
  @JvmStatic fun RoundedLong(name: String): RoundedLongEventField = RoundedLongEventField(name)
  @JvmStatic fun Class(name: String): ClassEventField = ClassEventField(name)
  @JvmStatic fun StringValidatedByCustomRule(name: String, ruleClass: Class<*>): StringEventField = StringEventField(name, ruleClass)
  @JvmStatic fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>): EnumEventField<T> = EnumEventField(name, enumClass)
  inline fun <reified T : Enum<*>> Enum(name: String): EnumEventField<T> = EnumEventField(name, T::class.java)
}
