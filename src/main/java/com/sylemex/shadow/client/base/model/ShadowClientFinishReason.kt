/*
 * Names the distinct ways a client run can end, such as timeouts, disconnects, failures or
 * restarts.
 */
package com.sylemex.shadow.client.base.model

enum class ShadowClientFinishReason {
  TIMEOUT_PRIMARY,
  ASKED_TO_SHUTDOWN,
  DISCONNECTED,
  CLOSE,
  FAILED_TO_FETCH_CONFIG,
  FAILED_TO_START_GAME,
  UPDATE_CANCELED,
  UNKNOWN_PROVIDER,
  ERROR,
  RESTART_RENDERER,
  RESTART_REMOTE_CONTROL
}
