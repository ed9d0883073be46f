package com.pelnenix.bearing.client.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.model.EntityPolicy;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class handles all policy-related logic and processing.
 */
public class EntityPolicyHelper {

    private static final String TAG = EntityPolicyHelper.class.getSimpleName();

    /**
     * policyErrorType uses the codes returned by isAddingSessionAllowed and
     * isRemovingFromScheduleAllowed. Code 0 and any unknown code show nothing.
     */
    public void showPolicyErrorDialog(int policyErrorType, FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        int titleStringResourceId;
        int messageStringResourceId;
        switch(policyErrorType) {
            case 1: // required session cannot be removed
                titleStringResourceId = R.string.entity_policy_denied_action_required_session_remove_from_schedule_title;
                messageStringResourceId = R.string.entity_policy_denied_action_required_session_remove_from_schedule_message;
                break;
            case 2: // associated session cannot be removed
                titleStringResourceId = R.string.entity_policy_denied_action_associated_session_remove_from_schedule_title;
                messageStringResourceId = R.string.entity_policy_denied_action_associated_session_remove_from_schedule_message;
                break;
            case 3: // associated session cannot be added
                titleStringResourceId = R.string.entity_policy_denied_action_associated_session_add_to_schedule_title;
                messageStringResourceId = R.string.entity_policy_denied_action_associated_session_add_to_schedule_message;
                break;
            default:
                return;
        }

        try {
            AlertDialogFragment.buildDialog(titleStringResourceId, messageStringResourceId, R.string.universal_ok,
                                            null)
                               .show(activity.getSupportFragmentManager());
        } catch (IllegalStateException e) {
            CCLogger.error(TAG, "showPolicyErrorDialog", "IllegalStateException", e);
        }
    }

    /**
     * Call to check whether or not adding the given session to the schedule is allowed.
     * @param activityOid PK of the session to check.
     * @return 0 if addition is allowed, or 3 if an associated-session maximum has been reached.
     */
    public int isAddingSessionAllowed(String activityOid) {
        // Both the app-level setting and the event feature must be on. Otherwise adding is always
        // allowed.
        if (!ApplicationSettings.isFeatureEnabled("session_rules")
                || !Event.isFeatureEnabled(Event.Feature.SESSION_RULES)) {
            return 0;
        }

        EntityPolicy policy;
        for (Iterator<EntityPolicy> iterator = getEntityPolicies("activities", activityOid).iterator(); iterator.hasNext();) {
            policy = iterator.next();
            // Denies when the count has already reached the maximum. With a maximum of 3 and 3
            // applied, the result is 3. The first matching policy decides.
            if (policy.isAssociatedSession() && policy.getNumOfScheduleItemsApplied(EntityPolicy.Rule.MAXIMUM) >= policy.getMaximum()) {
                return 3;
            }
        }

        return 0;
    }

    /**
     * Call to check whether or not removing the given session from the schedule is allowed.
     * @param activityOid PK of the session to check.
     * @return 0 if removal is allowed, 1 if the session is required, or 2 if an
     *  associated-session minimum would be violated.
     */
    public int isRemovingFromScheduleAllowed(String activityOid) {
        if (!ApplicationSettings.isFeatureEnabled("session_rules")
                || !Event.isFeatureEnabled(Event.Feature.SESSION_RULES)) {
            return 0;
        }

        EntityPolicy policy;
        for (Iterator<EntityPolicy> iterator = getEntityPolicies("activities", activityOid).iterator(); iterator.hasNext();) {
            policy = iterator.next();
            // Within each policy, the required-session check wins over the minimum check.
            if (policy.isRequiredSession()) {
                return 1;
            } else if (policy.isAssociatedSession() && policy.getNumOfScheduleItemsApplied(EntityPolicy.Rule.MINIMUM) <= policy.getMinimum()) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Returns the list of policies assigned to the given entity.
     * @param entityType
     * @param entityOid
     * @return Empty list if no policies are applied to the entity.
     */
    @VisibleForTesting
    protected List<EntityPolicy> getEntityPolicies(@Nullable String entityType, @Nullable String entityOid) {
        // Only the fixed column names are formatted into the SQL. Caller values are bound as query
        // arguments.
        String query = String.format("SELECT entity_policies.* FROM entity_policies JOIN entity_policy_memberships ON entity_policies.oid = entity_policy_memberships.entity_policy_oid WHERE %s = ? AND %s = ?;",
                "entity_type", "entity_oid");

        List<EntityPolicy> policies = new ArrayList<>();
        // A null or empty type or oid returns an empty list without querying the database.
        if (TextUtils.isEmpty(entityType) || TextUtils.isEmpty(entityOid)) {
            return policies;
        }

        Cursor cursor = null;
        try {
            cursor = StorageManager.getInstance().getDatabaseQueryHelper().cursorForRawQuery(query, new String[] { entityType, entityOid });
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    policies.add(new EntityPolicy(values));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closes the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return policies;
    }

}
