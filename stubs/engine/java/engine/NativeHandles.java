// Stand-in for the LK map engine's native library, which isn't here: the engine hands each object it creates a
// non-zero handle (its nativePtr). The shadows beside this file answer the native methods under Robolectric.
package engine;

import java.util.concurrent.atomic.AtomicLong;

public final class NativeHandles {

  private static final AtomicLong LAST = new AtomicLong();

  public static long next() {
    return LAST.incrementAndGet();
  }
}
