/*
 * Maps the wire msg_type strings to constants and back, covering both the messages the kernel
 * sends and the requests and replies the client sends. Parsing never fails: fromValue compares
 * each constant's value in declaration order, and null or any string not listed falls back to
 * UNKNOWN.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

/**
 * [value] is the msg_type of the protocol.
 */
enum class JupyterMessageType(val value: String) {
  STREAM("stream"),
  DISPLAY_DATA("display_data"),
  UPDATE_DISPLAY_DATA("update_display_data"),
  EXECUTE_INPUT("execute_input"),
  EXECUTE_RESULT("execute_result"),
  EXECUTE_REPLY("execute_reply"),
  ERROR("error"),
  CLEAR_OUTPUT("clear_output"),
  STATUS("status"),
  INPUT_REQUEST("input_request"),
  COMPLETE_REPLY("complete_reply"),
  INSPECT_REPLY("inspect_reply"),
  KERNEL_INFO_REPLY("kernel_info_reply"),
  INTERRUPT_REPLY("interrupt_reply"),
  SHUTDOWN_REQUEST("shutdown_request"),
  SHUTDOWN_REPLY("shutdown_reply"),
  COMM_OPEN("comm_open"),
  COMM_MSG("comm_msg"),
  COMM_CLOSE("comm_close"),
  COMM_INFO_REPLY("comm_info_reply"),
  DEBUG_REQUEST("debug_request"),
  DEBUG_REPLY("debug_reply"),
  DEBUG_EVENT("debug_event"),
  UPDATE_CLIENT_METADATA_REPLY("update_client_metadata_reply"),
  EXECUTE_REQUEST("execute_request"),
  KERNEL_INFO_REQUEST("kernel_info_request"),
  COMPLETE_REQUEST("complete_request"),
  INTERRUPT_REQUEST("interrupt_request"),
  INPUT_REPLY("input_reply"),
  COMM_INFO_REQUEST("comm_info_request"),
  /** Any msg_type not listed here. */
  UNKNOWN("unknown");

  companion object {
    /**
     * The match is exact and case-sensitive: "execute_reply" gives EXECUTE_REPLY, while
     * "Execute_Reply", "" or null give UNKNOWN.
     */
    fun fromValue(value: String?): JupyterMessageType = entries.firstOrNull { it.value == value } ?: UNKNOWN
  }
}
