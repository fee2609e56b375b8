package wang.imallen.blog.servicemanagerlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "example.servicemanagerlib";
  public static final String BUILD_TYPE = "release";
}
