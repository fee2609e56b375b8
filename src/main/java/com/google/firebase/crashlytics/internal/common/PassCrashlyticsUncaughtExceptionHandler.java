/*
 * Wraps the previous default handler, recording through the PassFirebaseCrashlytics singleton only
 * those exceptions that AnrUtils.isCrashFromPassSDK attributes to this SDK, and then passing each
 * exception on to the wrapped handler.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.metadata.AnrUtils;
import com.google.firebase.crashlytics.internal.settings.SettingsProvider;

public class PassCrashlyticsUncaughtExceptionHandler extends CrashlyticsUncaughtExceptionHandler {
  /**
   * Kept here as well as in the parent, so that the override can delegate to it.
   */
  private final Thread.UncaughtExceptionHandler defaultHandler;
  private final Context context;

  public PassCrashlyticsUncaughtExceptionHandler(
          Context context,
          CrashListener crashListener,
          SettingsProvider settingsProvider,
          Thread.UncaughtExceptionHandler defaultHandler,
          CrashlyticsNativeComponent nativeComponent) {
    super(crashListener, settingsProvider, defaultHandler, nativeComponent);
    this.defaultHandler = defaultHandler;
    this.context = context;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // The finally block makes the wrapped handler run even when classification or recording
    // throws.
    try {
      if(AnrUtils.isCrashFromPassSDK(context, ex)){
        // This is a no-op until init has set the singleton's crashlytics.
        PassFirebaseCrashlytics.getInstance().recordException(ex);
      }
    } catch (Exception e) {
      Logger.getLogger().e("An error occurred in the uncaught exception handler", e);
    } finally {
      Logger.getLogger().d("Completed exception processing. Invoking default exception handler.");
      defaultHandler.uncaughtException(thread, ex);
    }
  }
}
