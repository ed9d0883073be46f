package com.pelnenix.bearing.client.navigation;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is concerned with deciding which authentication action
 * is required to access content.
 */
public class NavigationAccessController {

    /**
     * Log tag, equal to the simple class name.
     */
    static private final String TAG = NavigationAccessController.class.getSimpleName();

    public static enum AuthenticationAction {
        PROCEED_TO_CONTENT, MUST_LOGIN_TO_PROCEED, REMOVED_FROM_EVENT, MUST_BE_VISIBLE_TO_PROCEED
    }

    private AuthenticationFactors authenticationFactors = new AuthenticationFactors();
    /**
     * Static and filled once by the static initializer below. Combinations that aren't listed are
     * treated as PROCEED_TO_CONTENT.
     */
    private static Map<AccessMask, AuthenticationAction> accessConditionMap = new HashMap<AccessMask, AuthenticationAction>();

    static {
        initAccessConditions();
    }

    /**
     * Returns the AuthenticationAction required to access your desired content
     */
    @WorkerThread
    public final AuthenticationAction getAuthenticationAction(String url, Context context, LaunchItem item) {
        // This default is returned unchanged when there is no active event.
        AuthenticationAction accessResult = AuthenticationAction.PROCEED_TO_CONTENT;
        Event activeEvent = ActiveEventHelper.getActiveEvent(context);

        // It is acceptable for NO ACTIVE_EVENT to exist, this just means there is no content that
        // could be locked. Let's ignore cases like this - they shouldn't block the user
        if (activeEvent != null) {
            // This reads Event.getSelectedEvent(), not the activeEvent found above.
            boolean isInviteOnly = isEventInviteOnly();
            boolean isLocked = false;

            if (item == null) {
                // The "context" query parameter is removed, so both the verifier and the database
                // are queried without it.
                String strippedUrl = NavigatorUrl.strip(url, "context");
                // Didn't pass in a LaunchItem, see if we can get one from the cache
                if (context instanceof LockedContentService.LockedContentVerifier) {
                    final LockedContentService.LockedContentVerifier lockedContentVerifier = (LockedContentService.LockedContentVerifier) context;
                    try {
                        // A verifier supplied by the context is preferred. The database is only
                        // used when it throws InitializationError.
                        isLocked = lockedContentVerifier.isLocked(strippedUrl);
                    } catch (LockedContentService.InitializationError e) {
                        // Log a warning and fallback to checking that database - A necessary check since the LockedContentService isn't initialized yet
                        CCLogger.warn(TAG, "getAuthenticationAction", "Unable to verify locked content from the LockedContentService, falling back to database access - " + e.getMessage());
                        // If no stored item matches, the content counts as unlocked.
                        item = getLaunchItem(strippedUrl);
                        isLocked = item != null ? item.isLocked() : false;
                    }
                } else {
                    item = getLaunchItem(strippedUrl);
                    isLocked = item != null ? item.isLocked() : false;
                }
            } else {
                // A LaunchItem passed in by the caller decides the lock state without any lookup.
                isLocked = item.isLocked();
            }

            boolean isAuthenticated = AuthenticationHelper.isAuthenticated();
            boolean isAttendee = isUserOnAttendeeList();

            // Receives the original url, still carrying its context parameter, for the attendee
            // directory check.
            accessResult = authenticationFactors.getAuthenticationAction(isInviteOnly, isLocked, isAuthenticated, isAttendee, url);

            switch (accessResult) {
                case MUST_LOGIN_TO_PROCEED:
                    break;
                case MUST_BE_VISIBLE_TO_PROCEED:
                    break;
                case REMOVED_FROM_EVENT:
                    break;
                case PROCEED_TO_CONTENT:
                    break;
            }
        }

        return accessResult;
    }

    @WorkerThread
    private LaunchItem getLaunchItem(final String url) {
        // Callers treat a null result as "not locked".
        return LaunchItem.findFirstByField(LaunchItem.class, "url", url);
    }

    /**
     * ACCESS HELPERS
     */

    /**
     * @return true if the current event is one that requires registration to be able to use the app.
     */
    private static boolean isEventInviteOnly() {
        Event activeEvent = Event.getSelectedEvent();
        if (activeEvent == null) {
            return false;
        }

        return activeEvent.isInviteOnly();
    }

    /**
     * Can the current user likely join this event's attendee list
     *
     * @return <code>true</code> if the user is a candidate for joining the attendee list; <code>false</code> otherwise
     */
    public static boolean canUserJoinAttendeeList() {
        Event activeEvent = Event.getSelectedEvent();
        if (activeEvent == null) {
            return false;
        }

        boolean isAuthenticated = AuthenticationHelper.isAuthenticated();

        // The last clause requires an event that isn't invite-only, so authentication has no
        // effect on the result. An invite-only event always gives false, and otherwise the result
        // is true only when the user isn't on the list yet.
        return ((isAuthenticated || !Event.getSelectedEvent().isInviteOnly()) && !isUserOnAttendeeList()
                && !Event.getSelectedEvent().isInviteOnly());
    }

    /**
     * Whether or not the current account is logged in and associated with the current event
     *
     * @return true if the account is logged in and registered for the current event, false otherwise
     */
    public static boolean isUserOnAttendeeList() {
        Event activeEvent = Event.getSelectedEvent();
        if (activeEvent == null) {
            return false;
        }

        User user = User.getInstance();
        // All three must hold: a user exists, the user is authenticated, and the user is
        // associated with this event's oid.
        return (user != null && AuthenticationHelper.isAuthenticated() && user.isAssociatedWithEvent(activeEvent.getOid()));
    }


    /**
     * Registers the known access conditions
     */
    private static void initAccessConditions() {
        // Every key is a distinct mask, so registration order doesn't matter.
        initAuthenticated();
        initUnauthenticated();
    }

    /**
     * For authenticated use cases
     */
    private static void initAuthenticated() {
        // Authenticated
        accessConditionMap.put(new AccessMask(true, false, false, true), AuthenticationAction.PROCEED_TO_CONTENT);
    }

    /**
     * For non-authenticated use cases
     */
    private static void initUnauthenticated() {
        // Unauthenticated
        accessConditionMap.put(new AccessMask(false, false, false, false), AuthenticationAction.PROCEED_TO_CONTENT);
        // Locked content without login requires login, whether or not the event is invite-only.
        // Attendee is false in every unauthenticated key, matching isUserOnAttendeeList, which is
        // always false without authentication.
        accessConditionMap.put(new AccessMask(false, false, true, false), AuthenticationAction.MUST_LOGIN_TO_PROCEED);
        accessConditionMap.put(new AccessMask(false, true, false, false), AuthenticationAction.PROCEED_TO_CONTENT);
        accessConditionMap.put(new AccessMask(false, true, true, false), AuthenticationAction.MUST_LOGIN_TO_PROCEED);
    }

    /**
     * Inner (non-static) class that reads the shared static condition table.
     */
    private class AuthenticationFactors {

        /**
         * Looks up the action for the given access factors; unknown combinations proceed to content.
         */
        public AuthenticationAction getAuthenticationAction(boolean isInviteOnly, boolean isLocked, boolean isLoggedIn, boolean isAttendee, String navigationPath) {
            AuthenticationAction authenticationAction = AuthenticationAction.PROCEED_TO_CONTENT;
            // A null path is never treated as the attendee directory.
            boolean isForAttendeeDirectory = navigationPath != null && navigationPath.startsWith("nx://attendees");
            // Attendee Directory privacy test
            if (ApplicationSettings.isFeatureEnabled("attendee_directory_privacy_client") && isForAttendeeDirectory) {
                // With the feature enabled, directory urls always proceed and the condition table
                // is skipped.
                authenticationAction = AuthenticationAction.PROCEED_TO_CONTENT;
            } else {
                // The argument order must match AccessMask(authenticated, inviteOnly, content,
                // attendee).
                AccessMask mask = new AccessMask(isLoggedIn, isInviteOnly, isLocked, isAttendee);
                // decide which route to go
                authenticationAction = accessConditionMap.get(mask);

                // Combinations missing from the table proceed, so any logged-in case other than
                // the single registered one also proceeds.
                if (authenticationAction == null) {
                    authenticationAction = AuthenticationAction.PROCEED_TO_CONTENT;
                }
            }
            return authenticationAction;
        }
    }

    /**
     * Uses a 32 bit Integer as the base type for a bitmask creating 16 possible combinations
     */
    private static class AccessMask {
        private int mask;

        public AccessMask(final boolean authenticated, final boolean eventIsInviteOnly, final boolean content, final boolean attendee) {
            mask = generateBitmask(authenticated, eventIsInviteOnly, content, attendee);
        }

        protected int getMask() {
            return mask;
        }

        @Override
        public int hashCode() {
            // Equal masks give equal hashes, which keeps equals and hashCode consistent for the
            // map keys.
            return mask;
        }

        @Override
        public String toString() {
            return maskToString(mask);
        }

        /**
         * Each factor sets its own bit: 1048576, 65536, 4096 and 256. For example, logged in plus
         * attendee gives 1048576 | 256 = 1048832. Masks are equal exactly when all four factors
         * are equal.
         */
        private Integer generateBitmask(final boolean authenticated, final boolean eventIsInviteOnly, final boolean content, final boolean attendee) {
            int mask = 0;

            if (authenticated) {
                mask = mask | 1048576;
            }
            if (eventIsInviteOnly) {
                mask = mask | 65536;
            }
            if (content) {
                mask = mask | 4096;
            }
            if (attendee) {
                mask = mask | 256;
            }

            return mask;
        }

        private String maskToString(final int mask) {
            StringBuilder sb = new StringBuilder();
            sb.append("isLoggedIn").append("=").append(isLoggedIn(mask)).append(" ");
            sb.append("isInviteOnly").append("=").append(isInviteOnly(mask)).append(" ");
            sb.append("isLocked").append("=").append(isLocked(mask)).append(" ");
            sb.append("isAttendee").append("=").append(isAttendee(mask));

            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof AccessMask) {
                return ((AccessMask) o).getMask() == getMask();
            } else {
                // o isn't an AccessMask here, so Object identity equality always returns false.
                return super.equals(o);
            }
        }

        /**
         * Each of these decoders tests the single bit set by generateBitmask.
         */
        private boolean isAttendee(final int mask) {
            return (((mask & 256) == 256));
        }

        private boolean isInviteOnly(final int mask) {
            return (((mask & 65536) == 65536));
        }

        private boolean isLocked(final int mask) {
            return (((mask & 4096) == 4096));
        }

        private boolean isLoggedIn(final int mask) {
            return (((mask & 1048576) == 1048576));
        }

    }
}
