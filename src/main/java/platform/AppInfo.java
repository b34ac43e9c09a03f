package platform;

/**
 * The app as a registered component: the package name that the heart-beat store of
 * SwitchDispatcher's kind 0 is kept under.
 */
public interface AppInfo {
    String getPackageName();
}
