/*
 * Returns one-element iterators over the Android coroutine exception pre-handler and the main
 * dispatcher factory. Any failure while constructing them is rethrown as
 * ServiceConfigurationError, the error type that ServiceLoader iteration raises.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Fixed service lists used in place of ServiceLoader lookups.
public final class CoroutineServices  {
   public static Iterator loadExceptionHandlers() {
      try {
         return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
      } catch (final Throwable e) {
         // e.getMessage() may be null, and the cause is kept either way.
         throw new ServiceConfigurationError(e.getMessage(), e);
      }
   }

   public static Iterator loadMainDispatchers() {
      try {
         return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
      } catch (final Throwable e) {
         throw new ServiceConfigurationError(e.getMessage(), e);
      }
   }
}
