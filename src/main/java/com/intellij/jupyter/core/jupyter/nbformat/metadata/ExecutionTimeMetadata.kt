/*
 * Holds the start and end time of a cell run as strings under the notebook metadata key
 * ExecuteTime, read from a Jackson tree and written back by Jackson. The two helpers on the
 * companion convert between those strings and ZonedDateTime: outgoing times are stored in UTC, and
 * incoming times are shown in the machine's default zone. Neither helper throws; failures are
 * logged and return null.
 */
package com.intellij.jupyter.core.jupyter.nbformat.metadata

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.jackson
import com.intellij.openapi.diagnostic.Logger
import java.text.MessageFormat
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException

private val LOG: Logger = Logger.getInstance(ExecutionTimeMetadata::class.java)

/**
 * Null fields are left out of the JSON, so a cell that has only started gets no end_time key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("endTime", "startTime")
data class ExecutionTimeMetadata(

  @JsonProperty("start_time")
  var startTime: String? = null,
  @JsonProperty("end_time")
  var endTime: String? = null
) {

  companion object {

    const val keyExecutionTimeMeta: String = "ExecuteTime"

    /**
     * A null node, or a tree that Jackson maps to null, gives an empty instance with both times
     * null instead of null.
     */
    fun createExecutionMetadata(node: JsonNode?): ExecutionTimeMetadata {
      return if (node == null) {
        ExecutionTimeMetadata()
      }
      else jackson
        .treeToValue(node, ExecutionTimeMetadata::class.java)
      ?: ExecutionTimeMetadata()
    }


    /**
     * Moves the instant to UTC before printing it, so 12:00+02:00 is stored as 10:00Z. A null
     * input gives null.
     */
    fun formattingExecutionTime(executionTime: ZonedDateTime?): String? {
      return try {
        executionTime?.withZoneSameInstant(ZoneOffset.UTC)?.toString()
      } catch (ex: DateTimeException) {
        LOG.error(MessageFormat.format("Error while parsing local date from metadata {0}. {1}",
                                       executionTime, ex.message))
        null
      }
    }

    /**
     * Expects an ISO zoned string; for example, 10:00Z becomes 12:00 on a machine set to UTC+2.
     */
    fun parseExecutionMetadata(executionTime: String): ZonedDateTime? {
      return try {
        ZonedDateTime.parse(executionTime).withZoneSameInstant(ZoneId.systemDefault())
      } catch (ex: DateTimeParseException) {
        LOG.error(MessageFormat.format("Error while parsing local date from metadata {0}. {1}",
                                       executionTime, ex.message))
        null
      }
    }
  }
}
