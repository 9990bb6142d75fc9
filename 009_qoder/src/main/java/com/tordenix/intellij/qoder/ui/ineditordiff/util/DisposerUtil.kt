package com.tordenix.intellij.qoder.ui.ineditordiff.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.atomic.AtomicBoolean

@ApiStatus.Internal
internal fun Disposable.whenDisposed(listener: () -> Unit) {
  // The listener runs once, when this is disposed; nothing is registered against any other parent.
  Disposer.register(this) { listener() }
}

/**
 * Calls [listener] when [this] is disposed, unless [parentDisposable] was disposed first.
 */
@ApiStatus.Internal
@ApiStatus.Experimental
internal fun Disposable.whenDisposed(parentDisposable: Disposable, listener: () -> Unit) {
  // Shared by both registrations so only the first of the two disposals acts. The other one finds
  // it already set and does nothing.
  val isDisposed = AtomicBoolean(false)

  // Create a temporary disposable (Disposable X)
  val disposable2 = Disposable {
    // [this] was disposed first
    if (isDisposed.compareAndSet(false, true)) {
      listener()
    }
  }
  Disposer.register(this, disposable2)

  // Link [Disposable X] with [parentDisposable]:
  // *  - normal case: [this] is disposed => [disposable2] is disposed => [listener] is called
  // *  - reversed case: [parentDisposable] is disposed first => [disposable2] is disposed here => and [listener] is never called
  Disposer.register(parentDisposable) {
    // Winning the flag here means disposable2 is disposed with the flag already true, so its body
    // skips the listener.
    if (isDisposed.compareAndSet(false, true)) {
      Disposer.dispose(disposable2)
    }
  }
}
