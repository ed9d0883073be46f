/*
 * Builds, for each category, a list of achievements combined with the player's progress on them.
 * loadForAchievementsList walks an achievements cursor and a player-progress cursor in step with
 * CursorJoiner. It copies columns by index into a new rule only when a uid appears in both
 * cursors. Each rule is filed under its category in a list kept in ascending position order.
 * isCompleted and the display helpers then read only the copied fields.
 */
package com.pelnenix.bearing.game.model;

import android.database.Cursor;
import android.database.CursorJoiner;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementRule {
    private String category;
    private int position;
    private String name;
    private int times;
    private int points;
    private int progress;


    /**
     * CursorJoiner needs both cursors sorted ascending on their join columns. Columns are read by
     * index: the achievements cursor gives points, name, category and position at 1 to 4, and the
     * player cursor gives times and progress at 1 and 2. If nothing matches, the result is an
     * empty map.
     */
    public static Map<String, List<AchievementRule>> loadForAchievementsList(Cursor achievementsCursor, Cursor playerAchievementsCursor) {
        Map<String, List<AchievementRule>> ruleKeySet = new HashMap<String, List<AchievementRule>>();
        // Join achievements with the player's progress on the achievement uid
        CursorJoiner joiner =
                new CursorJoiner(achievementsCursor, new String[] {"uid"},
                                 playerAchievementsCursor, new String[] {"achievement_uid"});


        for (CursorJoiner.Result result : joiner) {
            switch (result) {
                // An achievement with no player row (LEFT), or a player row with no achievement
                // (RIGHT), is skipped, so neither appears in any list.
                case LEFT:
                    break;
                case RIGHT:
                    break;
                case BOTH:
                    AchievementRule achievementRule = new AchievementRule();
                    achievementRule.setPoints(achievementsCursor.getInt(1));
                    achievementRule.setName(achievementsCursor.getString(2));
                    String category = achievementsCursor.getString(3);
                    achievementRule.setCategory(category);
                    achievementRule.setPosition(achievementsCursor.getInt(4));
                    achievementRule.setTimes(playerAchievementsCursor.getInt(1));
                    achievementRule.setProgress(playerAchievementsCursor.getInt(2));

                    // A rule whose category is null or "" is built but never stored.
                    if (!TextUtils.isEmpty(category)) {
                        List<AchievementRule> achievementList =
                                (PositionSortedList) ruleKeySet.get(category);
                        if (achievementList == null) {
                            achievementList = new PositionSortedList();
                        }
                        ((PositionSortedList) achievementList).insertSorted(achievementRule);
                        // For an existing list this put just replaces it with itself; it matters
                        // only for a newly created list.
                        ruleKeySet.put(category, achievementList);
                    }
                    break;
            }
        }
        return ruleKeySet;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isCompleted() {
        // This needs an exact match: progress 3 with times 3 is complete, 2/3 is not, and any
        // progress above times also counts as incomplete.
        return progress == times;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDisplayablePoints() {
        return "+" + NumberFormat.getInstance().format(points);
    }

    public String getDisplayableProgress() {
        // Example: progress 2 with times 5 gives "2/5".
        return progress + "/" + times;
    }


    static class PositionSortedList extends ArrayList<AchievementRule> {
        public PositionSortedList() {
            super();
        }

        /**
         * Each insert appends and then re-sorts the whole list. Collections.sort is stable, so
         * rules with equal positions keep their insertion order.
         */
        public void insertSorted(AchievementRule rule) {
            add(rule);
            Collections.sort(this, new PositionComparator());
        }
    }

    static class PositionComparator implements Comparator<AchievementRule> {
        @Override
        public int compare(AchievementRule achievement, AchievementRule achievementRule) {
            if (achievement.getPosition() < achievementRule.getPosition()) {
                return -1;
            } else if (achievement.getPosition() > achievementRule.getPosition()) {
                return 1;
            }
            return 0;
        }
    }
}
