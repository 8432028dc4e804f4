/*
 * The four outcomes the dispatcher view model posts to its activity.
 */
package com.sylemex.shadow.dispatcher

sealed class DispatcherState {
  object IdleState : DispatcherState()
  object ErrorState : DispatcherState()
  object WelcomeState : DispatcherState()
  object ReadyState : DispatcherState()
}
