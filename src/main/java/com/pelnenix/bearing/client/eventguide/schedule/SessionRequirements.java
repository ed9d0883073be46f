package com.pelnenix.bearing.client.eventguide.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.util.request.RequestBuilder;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.bearing.client.util.requesthandler.LoginRequiredRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.OnlineRequiredRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.OptionalLoginRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.SessionRuleCheckRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.SessionSchedulingConfirmationRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.SessionSchedulingRequestHandler;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * The requirements of adding a session to, or removing it from, the user's schedule: builds the chain of
 * request handlers (login, connectivity, rule check, confirmation) that ends in the
 * {@link SessionSchedulingRequestHandler}, and runs it with a {@link SessionSchedulingRequest}.
 */
public final class SessionRequirements {

    /** App setting that records that the optional login prompt of the schedule was shown. */
    private static final String LOGIN_TO_SYNC_SCHEDULE = "loginToSyncSchedule";

    private SessionRequirements() {
    }

    /**
     * Session capacity flow (feature {@code session_capacity}): the schedule is kept by the scheduling
     * server's session registrations, so the user must be logged in and online. Chain: login required (the
     * limited- or unlimited-capacity login dialog) → online required (the reserve / give-up offline dialog) →
     * rule check → for a limited-capacity session, the reserve / give-up confirmation → scheduling (a
     * registration or unregistration task).
     *
     * @param eventOid      The event of the session.
     * @param session       The session; nothing happens when null.
     * @param addToSchedule True to add the session, false to remove it.
     * @param context       Where the user asked, for the metrics.
     */
    public static void handleSessionSchedulingRequest(@Nullable String eventOid, @Nullable Session session,
                                                      boolean addToSchedule, @NonNull TrackedParameterContext context) {
        if (session == null) {
            return;
        }
        boolean limitedCapacity = "limited".equals(session.getCapacityType());

        LoginRequiredRequestHandler loginHandler = new LoginRequiredRequestHandler();
        loginHandler.setLoginRequiredDialogType(limitedCapacity
                ? "sessionSchedulingDialog-limited-capacity-login-required"
                : "sessionSchedulingDialog-umlimited-capacity-login-required");

        OnlineRequiredRequestHandler onlineHandler = new OnlineRequiredRequestHandler();
        onlineHandler.setOfflineDialogType(addToSchedule
                ? "sessionSchedulingDialog-session-capacity-register-offline"
                : "sessionSchedulingDialog-session-capacity-unregister-offline");

        RequestBuilder builder = new RequestBuilder()
                .chainRequest(loginHandler)
                .chainRequest(onlineHandler)
                .chainRequest(new SessionRuleCheckRequestHandler());
        if (limitedCapacity) {
            builder.chainRequest(new SessionSchedulingConfirmationRequestHandler());
        }
        builder.chainRequest(new SessionSchedulingRequestHandler());

        builder.build().executeRequest(new SessionSchedulingRequest(session, context.toString(), addToSchedule, eventOid));
    }

    /**
     * Flow without session capacity: the schedule is kept on the device and synced when logged in. Chain:
     * optional login (prompted once, app setting {@code loginToSyncSchedule}) → rule check → scheduling (toggles
     * the session's schedule item).
     *
     * @param eventOid      The event of the session.
     * @param session       The session; nothing happens when null.
     * @param addToSchedule True to add the session, false to remove it.
     * @param context       Where the user asked, for the metrics.
     */
    public static void handleSessionSchedulingRequestLegacy(@Nullable String eventOid, @Nullable Session session,
                                                            boolean addToSchedule,
                                                            @NonNull TrackedParameterContext context) {
        if (session == null) {
            return;
        }
        OptionalLoginRequestHandler loginHandler = new OptionalLoginRequestHandler();
        loginHandler.setAppSettingCheckKey(LOGIN_TO_SYNC_SCHEDULE);

        new RequestBuilder()
                .chainRequest(loginHandler)
                .chainRequest(new SessionRuleCheckRequestHandler())
                .chainRequest(new SessionSchedulingRequestHandler())
                .build()
                .executeRequest(new SessionSchedulingRequest(session, context.toString(), addToSchedule, eventOid));
    }
}
