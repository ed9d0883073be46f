package com.pelnenix.bearing.client.navigation;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.beacons.BeaconHistoryActivity;
import com.pelnenix.bearing.beacons.BeaconRegionsActivity;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;

/**
 * Provides a mapping between hostnames and Activities/Fragments.
 */
public class UrlMap {

    /**
     * Created eagerly, while fragmentMappings starts null and is created by setupFragmentMappings;
     * keys are URL hosts such as "eventDirectory".
     */
    protected ArrayMap<String, Class<? extends Activity>> controllerMappings = new ArrayMap<>();
    protected ArrayMap<String, Class<? extends Fragment>> fragmentMappings;

    /**
     * Created by the static initializer when the class loads; getInstance also recreates it if it
     * is null.
     */
    private static UrlMap instance;

    private static final String TAG = UrlMap.class.getSimpleName();

    private UrlMap() {}

    static {
        initializeClass();
    }
    private static void initializeClass() {
        instance = new UrlMap();
    }

    /**
     * Setup runs again on every call while a table stays empty, so if no class in a table could be
     * loaded, each call repeats the reflection pass.
     */
    public static UrlMap getInstance() {

        if(instance == null) {
            instance = new UrlMap();
        }

        if(instance.controllerMappings == null || instance.controllerMappings.size() == 0) {
            instance.setupControllerMappings();
        }

        if(instance.fragmentMappings == null || instance.fragmentMappings.size() == 0) {
            instance.setupFragmentMappings();
        }
        return instance;
    }

    /**
     * Several URLs may share one class, as userEdit and compassProfile do; a repeated host would
     * replace the earlier entry, because put overwrites.
     */
    protected void setupControllerMappings()
    {
        if (controllerMappings == null)
            controllerMappings = new ArrayMap<>();

        mapUrlToViewControllerClassName("nx://eventDirectory", "EventDirectoryController");
        mapUrlToViewControllerClassName("nx://eventSplashScreen", "SplashController");
        mapUrlToViewControllerClassName("nx://eventSplashForScreenShots", "SplashController");
        mapUrlToViewControllerClassName("nx://eventGuide", "EventGuideController");
        mapUrlToViewControllerClassName("nx://click", "ClickGameController");
        mapUrlToViewControllerClassName("nx://qrScan", "QRScanController");
        mapUrlToViewControllerClassName("nx://authentication", "AuthenticationController");
        mapUrlToViewControllerClassName("nx://userEdit","MyAccountController");
        mapUrlToViewControllerClassName("nx://compassProfile","MyAccountController");
        // The beacon entries pass canonical names that start with com.pelnenix, so they skip the
        // short-name lookup.
        mapUrlToViewControllerClassName("nx://beacons", BeaconHistoryActivity.class.getCanonicalName());
        mapUrlToViewControllerClassName("nx://beaconTriggers", BeaconRegionsActivity.class.getCanonicalName());
        mapUrlToViewControllerClassName("nx://beaconHistory", BeaconHistoryActivity.class.getCanonicalName());
    }

    protected void mapUrlToViewControllerClassName(String url, String className) {
        mapUrlToViewController(url, viewControllerClassForName(className));
    }

    /**
     * A URL with no host is dropped here without a log entry; a class that failed to load arrives
     * as null and is dropped as well.
     */
    protected void mapUrlToViewController(String url, Class<? extends Activity> viewControllerClass) {
        String hostname = hostNameFromUrl(url);
        if(hostname != null && viewControllerClass != null) {
            controllerMappings.put(hostname, viewControllerClass);
        }
    }


    /**
     * Returns null when the name is null, when a short name cannot be expanded, or when the class
     * cannot be loaded; each failure except the null name is logged.
     */
    @Nullable
    protected Class<? extends Activity> viewControllerClassForName(String className) {

        if (className == null)
            return null;

        Class<? extends Activity> controllerClass = null;

        try {
            // Checking if full class name or relative path has been passed
            String classFullName;
            // Names without the com.pelnenix prefix are short names, e.g. "SplashController", that
            // ClassUtility expands; a null result is treated as unresolvable.
            if(!className.startsWith("com.pelnenix")) {
                // prepend with the relative package name to form classname
                classFullName = com.pelnenix.net.objectiveresource.ClassUtility.classFullNameWithRelativeString(className);
            } else {
                classFullName = className;
            }
            if(classFullName == null) {
                CCLogger.warn(TAG, "viewControllerClassForName", "Unable to build full class name for " + className + ". Check that the package search path is configured in ClassUtility.");
                return null;
            }

            controllerClass = (Class<? extends Activity>) Class.forName(classFullName);
        } catch (ClassNotFoundException e) {
            CCLogger.error("Class was not found: " + e.getMessage());
        } catch (ClassCastException e) {
            CCLogger.error("Class not an instance of ViewController: " + e.getMessage());
        }

        return controllerClass;
    }
    /**
     * Returns false for null, and for any URL whose host is absent or not registered.
     */
    public boolean isController(String url){

        if(url == null){
            return false;
        }


        String appUrl = hostNameFromUrl(url);
        return this.controllerMappings.containsKey(appUrl);
    }


    /**
     * The home entry depends on the device class (TabletSplashFragment on tablets,
     * LaunchAreaFragment otherwise) and is chosen only when the table is filled.
     */
    protected void setupFragmentMappings()
    {
        if (fragmentMappings == null)
            fragmentMappings = new ArrayMap<>();

        if(ApplicationDelegate.isTablet() ) {
            mapUrlToFragmentClassName("nx://home", "TabletSplashFragment");
        } else {
            mapUrlToFragmentClassName("nx://home", "LaunchAreaFragment");
        }
        mapUrlToFragmentClassName("nx://gallery", "GalleryDispatchActivity");
        mapUrlToFragmentClassName("nx://galleryGrid", "GalleryGridFragment");
        mapUrlToFragmentClassName("nx://gallerySlideshow", "GalleryDetailFragment");
        mapUrlToFragmentClassName("nx://customList", "CustomListFragment");
        mapUrlToFragmentClassName("nx://list", "MultilevelListFragment");
        mapUrlToFragmentClassName("nx://listWithSearch", "MultilevelListFragment");
        mapUrlToFragmentClassName("nx://multilevelList", "MultilevelListFragment");
        mapUrlToFragmentClassName("nx://notifications", "NotificationsFragment");
        mapUrlToFragmentClassName("nx://sNotifications", "NotificationsFragment");
        mapUrlToFragmentClassName("nx://sessionDetail", "SessionDetailFragment");
        mapUrlToFragmentClassName("nx://personDetail", "PersonDetailFragment");
        mapUrlToFragmentClassName("nx://contactExport", "ContactListExportFragment");
        mapUrlToFragmentClassName("nx://duplicateContactExport", "DuplicateContactListExportFragment");
        mapUrlToFragmentClassName("nx://notes", "MyNotesListFragment");
        mapUrlToFragmentClassName("nx://notesDetail", "MyNoteDetailFragment");
        mapUrlToFragmentClassName("nx://geoMap", "GeoMapFragment");
        mapUrlToFragmentClassName("nx://mapToMappable", "MapDispatchActivity");
        mapUrlToFragmentClassName("nx://map", "MapDispatchActivity");
        mapUrlToFragmentClassName("nx://fullTextSearch", "FullTextSearchFragment");
        mapUrlToFragmentClassName("nx://eventCompass", "ActivityFeedTabsFragment");
        mapUrlToFragmentClassName("nx://myBadge", "MyBadgeDialogFragment");
        mapUrlToFragmentClassName("nx://attendees", "AttendeeListFragment");
        mapUrlToFragmentClassName("nx://sendMessage", "SendMessageFragment");
        mapUrlToFragmentClassName("nx://inbox", "MyMessagesRecyclerFragment");
        mapUrlToFragmentClassName("nx://itemsAtLocation", "ItemsAtLocationFragment");
        mapUrlToFragmentClassName("nx://detail", "DetailFragment");
        mapUrlToFragmentClassName("nx://debug", "DiagnosticFragment");
        mapUrlToFragmentClassName("nx://debugDatabase", "DebugDatabaseFragment");
        mapUrlToFragmentClassName("nx://debugPushNotifications", "DebugPushNotificationsFragment");
        mapUrlToFragmentClassName("nx://debugFeatureFlags", "DebugFeatureFlagsFragment");
        mapUrlToFragmentClassName("nx://debugSmartNetworking", "DebugSmartNetworkingFragment");
        mapUrlToFragmentClassName("nx://imageCropperPrototype", "DebugImageCropperPrototype");
        mapUrlToFragmentClassName("nx://imageCropperResult", "DebugImageCropperResultFragment");
        mapUrlToFragmentClassName("nx://debugGame", "DebugGameFragment");
        mapUrlToFragmentClassName("nx://restrictedContent", "RestrictedContentFragment");
        mapUrlToFragmentClassName("nx://mySchedule", "ScheduleTabsFragment");
        mapUrlToFragmentClassName("nx://activities", "ScheduleTabsFragment");
        mapUrlToFragmentClassName("nx://contacts", "MyContactsListFragment");
        mapUrlToFragmentClassName("nx://pendingContacts", "PendingContactsListFragment");
        // Given as a full name, so it bypasses the short-name expansion.
        mapUrlToFragmentClassName("nx://game", "com.pelnenix.bearing.game.GameFragment");
    }

    /**
     * Relies on getInstance having created fragmentMappings; it returns false for null and for any
     * host that is not registered.
     */
    public boolean isFragment(String url){

        if(url == null){
            return false;
        }

        String appUrl = hostNameFromUrl(url);
        return this.fragmentMappings.containsKey(appUrl);
    }

    protected void mapUrlToFragmentClassName(String url, String className) {
        mapUrlToFragment(url, fragmentClassForName(className));
    }

    /**
     *  Registers a new mapping of the specified structured URL to the specified {@link Fragment} class
     * @param url           A string URL whose host will be matched against incoming URLs to determine if the matching Fragment class should be used.
     * @param fragmentClass A {@link Fragment} class to register for use.
     */
    protected void mapUrlToFragment(String url, Class<? extends Fragment> fragmentClass) {
        // A URL without a host, or a class that failed to load, leaves the table unchanged.
        String hostname = hostNameFromUrl(url);
        if(hostname != null && fragmentClass != null) {
            fragmentMappings.put(hostname, fragmentClass);
        }
    }

    /**
     * Resolves names the same way as viewControllerClassForName but for Fragment classes, with the
     * same null results and logging.
     */
    @Nullable
    protected Class<? extends Fragment> fragmentClassForName(final String className) {

        if (className == null)
            return null;

        Class<? extends Fragment> fragmentClass = null;

        try {
            // Checking if full class name or relative path has been passed
            String classFullName;
            if(!className.startsWith("com.pelnenix")) {
                // prepend with the relative package name to form classname
                classFullName = com.pelnenix.net.objectiveresource.ClassUtility.classFullNameWithRelativeString(className);
            } else {
                classFullName = className;
            }
            if(classFullName == null) {
                CCLogger.warn(TAG, "fragmentClassForName", "Unable to build full class name for " + className + ". Check that the package search path is configured in ClassUtility.");
                return null;
            }

            fragmentClass = (Class<? extends Fragment>) Class.forName(classFullName);
        } catch (ClassNotFoundException e) {
            CCLogger.error("Class was not found: " + e.getMessage());
        } catch (ClassCastException e) {
            CCLogger.error("Class not an instance of ViewController: " + e.getMessage());
        }

        return fragmentClass;
    }

    protected String hostNameFromUrl(String urlString) {
        if (urlString == null)
            return null;

        try {
            Uri uri = Uri.parse(urlString);
            return uri.getHost();
        } catch (Exception e) {}

        return urlString;
    }
}
