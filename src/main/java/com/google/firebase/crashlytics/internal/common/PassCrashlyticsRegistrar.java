/*
 * Sets up a second Crashlytics instance, bound to its own FirebaseApp named "PASSSDK", but only
 * when the Crashlytics registrar class is on the classpath. When Remote Config is present,
 * buildCrashlytics returns the singleton at once and wires it only after fetchAndActivate
 * completes. Before that wiring, setupRemoteConfig overwrites the app id, project id, API key and
 * collection flag from the fetched values. Without Remote Config, initialization runs immediately
 * with the field values. getValue converts each remote value to the type of its default.
 */
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.inject.Deferred;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;

public class PassCrashlyticsRegistrar implements ComponentRegistrar {
  private static final String LIBRARY_NAME = "pass-fire-cls";
  private String appId = "YOUR_FIREBASE_APP_ID";
  private String projectId = "your-firebase-project-id";
  private String apiKey = "YOUR_FIREBASE_API_KEY";
  private boolean enableCollectCrash = true;

  public PassCrashlyticsRegistrar() {
  }

  @Override
  public List<Component<?>> getComponents() {
    // If the Crashlytics registrar class is absent, an empty list is returned, so nothing is
    // registered.
    if (Utils.isClass("com.google.firebase.crashlytics.CrashlyticsRegistrar")) {
      // eagerInDefaultApp makes the factory run when the default app starts, not on first lookup;
      // the second component publishes this library's name with a version string.
      return Arrays.asList(
          Component.builder(com.google.firebase.crashlytics.internal.common.PassFirebaseCrashlytics.class)
              .name(LIBRARY_NAME)
              .add(Dependency.required(FirebaseApp.class))
              .add(Dependency.required(FirebaseInstallationsApi.class))
              .add(Dependency.deferred(CrashlyticsNativeComponent.class))
              .add(Dependency.deferred(AnalyticsConnector.class))
              .factory(this::buildCrashlytics)
              .eagerInDefaultApp()
              .build(),
          LibraryVersionComponent.create(LIBRARY_NAME, "18.3.6"));
    }
    return new ArrayList<>();
  }

  private PassFirebaseCrashlytics buildCrashlytics(
      ComponentContainer container) {
    final Deferred<CrashlyticsNativeComponent> nativeComponent =
        container.getDeferred(CrashlyticsNativeComponent.class);
    final Deferred<AnalyticsConnector> analyticsConnector =
        container.getDeferred(AnalyticsConnector.class);
    // With Remote Config available, initialization is deferred until remote values have been
    // applied.
    if(Utils.isClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")) {
      final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
      FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
              .setMinimumFetchIntervalInSeconds(0)
              .build();
      // The settings task is not awaited; the fetch starts right after.
      mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

      // Remote config may override the crash collection settings before initialization
      mFirebaseRemoteConfig.fetchAndActivate()
              .addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
      // The listener ignores whether the task succeeded, so setup proceeds with whatever values
      // getAll returns, and each missing key keeps its field value.
      setupRemoteConfig(mFirebaseRemoteConfig.getAll());
      // The default's runtime type picks the conversion branch in getValue; an int default takes
      // the Integer branch.
      int extendLocalPushTime = getValue(mFirebaseRemoteConfig.getAll(), Defines.KEY_EXTEND_LOCAL_PUSH_TIME, "pass_extendLocalPushTime");
      Utils.saveInt(extendLocalPushTime, "pass_extendLocalPushTime");
      // With collection turned off remotely, the secondary app is never created, so the returned
      // singleton keeps a null crashlytics and recordException does nothing.
      if(enableCollectCrash)
                    initPassCrashlytics(container, nativeComponent, analyticsConnector);
                }
              });
      // This returns before the listener has run, so the singleton is not yet wired.
      return PassFirebaseCrashlytics.getInstance();
    } else {
      return initPassCrashlytics(container, nativeComponent, analyticsConnector);
    }
  }

  void setupRemoteConfig(Map<String, FirebaseRemoteConfigValue> map) {
    // Each field's current value is its own default, so keys absent from the map leave it
    // unchanged.
    enableCollectCrash = getValue(map,enableCollectCrash,"pass_enableCollectCrash");
    appId = getValue(map,appId,"pass_crash_appId");
    projectId = getValue(map,projectId,"pass_crash_projectId");
    apiKey = getValue(map,apiKey,"pass_crash_apiKey");
  }

  /**
   * Examples: default "abc" with remote "" stays "abc"; default true with remote "false" gives
   * false; an Integer default with remote "4294967297" reads 4294967297 as long, and intValue
   * keeps the low 32 bits, giving 1. Defaults of any other type come back unchanged.
   */
  private <T> T getValue(Map<String, FirebaseRemoteConfigValue> map, T defaultValue, String key) {
    FirebaseRemoteConfigValue value = map.get(key);
    if(value!=null) {
      try {
        if(defaultValue instanceof String) {
          String newValue = value.asString();
          if(!Utils.isTextEmpty(newValue)) {
            defaultValue = (T) newValue;
          }
        } else if(defaultValue instanceof Boolean) {
          defaultValue = (T) (Boolean)value.asBoolean();
        } else if(defaultValue instanceof Long) {
          defaultValue = (T) (Long)value.asLong();
        } else if(defaultValue instanceof Integer) {
          defaultValue = (T) (Integer) Long.valueOf(value.asLong()).intValue();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return defaultValue;
  }

  private PassFirebaseCrashlytics initPassCrashlytics(
          ComponentContainer container,
          Deferred<CrashlyticsNativeComponent> nativeComponent,
          Deferred<AnalyticsConnector> analyticsConnector) {
    // A FirebaseApp with a given name can be initialized only once per process, so a second call
    // with "PASSSDK" throws IllegalStateException.
    FirebaseApp passFirebaseApp = FirebaseApp.initializeApp(container.get(FirebaseApp.class).getApplicationContext(), new FirebaseOptions.Builder()
            .setApplicationId(appId)
            .setProjectId(projectId)
            .setApiKey(apiKey)
            .build(), "PASSSDK");
    // The installations API comes from the secondary app rather than the container, so
    // installation IDs belong to that project.
    return com.google.firebase.crashlytics.internal.common.PassFirebaseCrashlytics.init(
            passFirebaseApp,
            passFirebaseApp.get(FirebaseInstallationsApi.class),
            nativeComponent,
            analyticsConnector);
  }
}
