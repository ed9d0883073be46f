/*
 * Backs an expandable list in which each group is a category and each child is an achievement rule
 * with its progress. Categories come from one cursor. Rules are built from the achievements and
 * player-progress cursors together and keyed by category uid, so children appear only after both
 * are set; each setter rebuilds its data and notifies the list. Group and child rows mark
 * completed items with a checkmark and medium grey text, and Stats takes a snapshot of completion
 * counts when it is created.
 */
package com.pelnenix.bearing.game.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.game.model.AchievementRule;
import com.pelnenix.bearing.game.model.Category;

import java.util.List;
import java.util.Map;

public class ExpandableAchievementsAdapter extends BaseExpandableListAdapter {
    private Context context;
    private Cursor categoriesCursor;
    private List<Category> categories;
    private Cursor achievementsCursor;
    private Cursor playerProgressCursor;
    private Map<String, List<AchievementRule>> achievementRules;

    public ExpandableAchievementsAdapter(Context context) {
        this.context = context;
    }

    public void setCategoriesCursor(@NonNull Cursor categoriesCursor) {
        this.categoriesCursor = categoriesCursor;
        initCategories();
    }

    public void setAchievementsCursor(@NonNull Cursor achievementsCursor) {
        this.achievementsCursor = achievementsCursor;
        initAchievementRules();
    }

    public void setPlayerProgressCursor(@NonNull Cursor playerProgressCursor) {
        this.playerProgressCursor = playerProgressCursor;
        initAchievementRules();
    }

    private void initCategories() {
        if (categoriesCursor == null) {
            return;
        }
        // Replacing the categories keeps the current rules map, and children are looked up again
        // by uid on the next bind.
        categories = Category.loadForAchievementsList(categoriesCursor);
        notifyDataSetChanged();
    }

    private void initAchievementRules() {
        // Both cursors are needed to pair rules with progress, so whichever setter runs first only
        // stores its cursor and the second one builds the map.
        if (achievementsCursor == null || playerProgressCursor == null) {
            return;
        }
        achievementRules = AchievementRule.loadForAchievementsList(achievementsCursor, playerProgressCursor);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // There are zero groups until a categories cursor has been set.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<AchievementRule> children = getChildrenForGroup(groupPosition);
        // A category with no entry in the rules map shows no children, and so does every category
        // before the rules are built.
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories != null ? categories.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<AchievementRule> children = getChildrenForGroup(groupPosition);
        return children != null ? children.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This is Cantor pairing of the two positions, (g + c)(g + c + 1) / 2 + c, which gives
        // distinct ids for distinct non-negative pairs; for group 1, child 2 it is 3 * 0.5 * 4 + 2
        // = 8. The product goes through a double before the cast to long.
        return (long) ((groupPosition + childPosition) * 0.5 * (groupPosition + childPosition + 1) + childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, so they do not follow an item when the data is reloaded.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        // A recycled row carries its holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.game_my_progress_list_category, parent, false);
            viewHolder = new CategoryViewHolder();
            viewHolder.title = convertView.findViewById(R.id.my_progress_category_name);
            viewHolder.checkmark = convertView.findViewById(R.id.my_progress_category_checkmark);
            viewHolder.indicator = convertView.findViewById(R.id.my_progress_category_indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }

        // The cast relies on the list asking only for positions below getGroupCount, which is zero
        // until categories exist.
        Category category = (Category) getGroup(groupPosition);
        viewHolder.title.setText(category.getName());
        if (isCategoryCompleted(groupPosition)) {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_medium_grey));
            viewHolder.checkmark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
            viewHolder.checkmark.setVisibility(View.INVISIBLE);
        }

        Drawable drawable;
        if (isExpanded) {
            drawable = ContextCompat.getDrawable(context, R.drawable.arrow_expanded);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.arrow_collapsed);
        }
        // The arrow icon is tinted medium grey with SRC_ATOP, which keeps its shape and replaces
        // its colours.
        drawable.setColorFilter(context.getResources().getColor(R.color.cc_medium_grey), PorterDuff.Mode.SRC_ATOP);
        viewHolder.indicator.setImageDrawable(drawable);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AchievementViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.game_my_progress_list_achievement, parent, false);
            viewHolder = new AchievementViewHolder();
            viewHolder.progress = convertView.findViewById(R.id.my_progress_achievement_completion_status);
            viewHolder.title = convertView.findViewById(R.id.my_progress_achievement_name);
            viewHolder.points = convertView.findViewById(R.id.my_progress_achievement_points);
            viewHolder.star = convertView.findViewById(R.id.my_progress_achievement_star);
            viewHolder.checkmark = convertView.findViewById(R.id.my_progress_achievement_checkmark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AchievementViewHolder) convertView.getTag();
        }

        AchievementRule achievementRule = (AchievementRule) getChild(groupPosition, childPosition);
        viewHolder.progress.setText(achievementRule.getDisplayableProgress());
        viewHolder.title.setText(achievementRule.getName());
        // Unfinished rules show their points and star, while finished ones hide both and show the
        // checkmark. INVISIBLE keeps the row layout the same in both cases.
        if (!achievementRule.isCompleted()) {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
            viewHolder.points.setVisibility(View.VISIBLE);
            viewHolder.points.setText(achievementRule.getDisplayablePoints());
            viewHolder.star.setVisibility(View.VISIBLE);
            viewHolder.checkmark.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_medium_grey));
            viewHolder.points.setVisibility(View.INVISIBLE);
            viewHolder.star.setVisibility(View.INVISIBLE);
            viewHolder.checkmark.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public Stats getStats() {
        // Each call builds a new snapshot from the current data, so a Stats kept after a cursor
        // change still shows the old counts.
        return new Stats();
    }

    private List<AchievementRule> getChildrenForGroup(int groupPosition) {
        if (achievementRules == null) {
            return null;
        }

        // getGroup returns null before categories are loaded, and the instanceof check turns that
        // into no children.
        Object group = getGroup(groupPosition);
        if (group instanceof Category) {
            Category category = (Category) group;
            return achievementRules.get(category.getUid());
        }
        return null;
    }

    private boolean isCategoryCompleted(int groupPosition) {
        List<AchievementRule> children = getChildrenForGroup(groupPosition);
        // No rule list means not completed, but an empty list counts as completed, because the
        // loop below finds no unfinished rule.
        if (children == null) {
            return false;
        }

        for (AchievementRule achievementRule : children) {
            if (!achievementRule.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    private static class CategoryViewHolder {
        TextView title;
        ImageView checkmark;
        ImageView indicator;
    }

    private static class AchievementViewHolder {
        TextView progress;
        TextView title;
        TextView points;
        ImageView star;
        ImageView checkmark;
    }

    /**
     * This is an inner class so it can read the adapter's categories and rules directly.
     */
    public class Stats {
        private String achievementsStats;
        private String categoriesStats;

        public Stats() {
            buildStats();
        }

        private void buildStats() {
            // Before rules are built both strings stay null, and the getters report "-".
            if (achievementRules == null) {
                return;
            }

            int completedCategoriesCount = 0;
            int completedAchievementsCount = 0;
            int totalAchievementsCount = 0;
            int categoriesCount = getGroupCount();
            for (int i = 0; i < categoriesCount; i++) {
                // Every category counts toward the total even with no rules, but only those
                // passing isCategoryCompleted count as done. For example, 3 categories with one
                // finished and 5 of 8 rules finished give "1/3" and "5/8".
                completedCategoriesCount += isCategoryCompleted(i) ? 1 : 0;
                List<AchievementRule> rules = getChildrenForGroup(i);
                if (rules != null) {
                    totalAchievementsCount += rules.size();
                    for (int j = 0; j < rules.size(); j++) {
                        if (rules.get(j).isCompleted()) {
                            completedAchievementsCount += 1;
                        }
                    }
                }
            }
            categoriesStats = completedCategoriesCount + "/" + categoriesCount;
            achievementsStats = completedAchievementsCount + "/" + totalAchievementsCount;

        }

        public String getAchievementsStats() {
            // The string is empty or null only before the rules are built, and it is shown as "-"
            // then.
            return TextUtils.isEmpty(achievementsStats) ? "-" : achievementsStats;
        }

        public String getCategoriesStats() {
            return TextUtils.isEmpty(categoriesStats) ? "-" : categoriesStats;
        }
    }
}
