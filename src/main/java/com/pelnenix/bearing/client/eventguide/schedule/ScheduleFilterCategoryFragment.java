/*
 * Edits a schedule filter on screen, starting from a query string taken from saved state or the
 * arguments. onCreate parses the filter, decides which categories start expanded and starts a
 * background load of the options. The load posts its result to the main thread, where updateList
 * turns it into adapter rows. scheduleFilter, expandedCategories and categories are shared by the
 * fragment and its adapter. Row clicks either toggle a selection in scheduleFilter or toggle a
 * category's expansion and rebuild the rows.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.RGBColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The content of {@link ScheduleFilterActivity}: lists the schedule's filter categories (bookmarked, tracks, tags,
 * speakers) in a {@link RecyclerView}. The bookmarked category is a single check row; the others expand into their
 * options (read from the event database with {@link ScheduleFilter#QUERY_MAP}), each of which the user can check.
 * The selection is kept in {@link #scheduleFilter}, which starts from the "filterQueryString" argument.
 * The apply button hands it to {@link ScheduleFilterActivity#applySelectedFilter(ScheduleFilter)}
 * ({@link ScheduleFilterCategoryFragmentClosure}); the clear button empties it ({@link ScheduleFilterCategoryFragmentClosure2}).
 */
public class ScheduleFilterCategoryFragment extends Fragment {

    private static final String TAG = "ScheduleFilterCategoryFragment";

    /**
     * Serves as both the argument key and the saved-state key; ScheduleFilterActivity uses the
     * same name for its result extra.
     */
    private static final String ARG_FILTER_QUERY_STRING = "filterQueryString";
    /**
     * Saved-state key for the keys of the expanded categories.
     */
    private static final String STATE_EXPANDED_CATEGORIES = "expandedCategories";
    /** Used when the screen is opened without a filter: the schedule's deep link without parameters. */
    private static final String DEFAULT_FILTER_QUERY_STRING = "nx://activities";

    // the filter keys of ScheduleFilter (its constants are private to it)
    private static final String BOOKMARKED_FILTER = "bookmarked";
    /**
     * These keys are passed to ScheduleFilter's methods, looked up in QUERY_MAP and stored in
     * expandedCategories, so each must match ScheduleFilter's own.
     */
    private static final String TRACK_FILTER = "track_oid";
    private static final String TAG_FILTER = "tag_oid";
    private static final String SPEAKER_FILTER = "speaker_oid";
    /** The categories with options, in display order (after the bookmarked row). */
    private static final String[] OPTION_CATEGORIES = {TRACK_FILTER, TAG_FILTER, SPEAKER_FILTER};

    /** The filter being edited; read by the apply / clear closures. */
    ScheduleFilter scheduleFilter;
    /** The list of categories and options; its adapter is refreshed by the clear closure. */
    RecyclerView recyclerView;

    /**
     * Holds the keys of the category rows currently shown expanded; it survives recreation through
     * the saved state.
     */
    private final Set<String> expandedCategories = new HashSet<>();
    /**
     * The background load posts here, so categories and the views are only touched on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The loaded categories with their options, or null while loading. */
    @Nullable
    private List<FilterCategory> categories;

    /**
     * Nulled in onDestroyView together with recyclerView; updateList checks only recyclerView
     * before using these.
     */
    private View progressView;
    private View emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filterQueryString = null;
        // Saved state wins over the arguments because it carries the user's unapplied edits.
        if (savedInstanceState != null) {
            filterQueryString = savedInstanceState.getString(ARG_FILTER_QUERY_STRING);
            ArrayList<String> expanded = savedInstanceState.getStringArrayList(STATE_EXPANDED_CATEGORIES);
            if (expanded != null) {
                expandedCategories.addAll(expanded);
            }
        } else if (getArguments() != null) {
            filterQueryString = getArguments().getString(ARG_FILTER_QUERY_STRING);
        }
        // A missing or empty string falls back to the default, so ScheduleFilter is always given a
        // parsed Uri.
        if (TextUtils.isEmpty(filterQueryString)) {
            filterQueryString = DEFAULT_FILTER_QUERY_STRING;
        }
        scheduleFilter = new ScheduleFilter(Uri.parse(filterQueryString));
        // Runs only on first creation; after a restore the saved set is used as it is, so
        // categories the user collapsed stay collapsed.
        if (savedInstanceState == null) {
            // open the categories that already have a selection
            for (String category : OPTION_CATEGORIES) {
                if (scheduleFilter.hasFilter(category)) {
                    expandedCategories.add(category);
                }
            }
        }
        // The load starts before the view exists. If it finishes first, updateList returns early
        // and onViewCreated shows the result; if the view comes first, it shows progress until the
        // posted result arrives.
        loadCategories();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_filter_category_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.schedule_filter_category_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no rows; updateList at the end of this method fills them from whatever has
        // loaded.
        recyclerView.setAdapter(new FilterAdapter());
        progressView = view.findViewById(R.id.schedule_filter_category_progress);
        emptyView = view.findViewById(R.id.schedule_filter_category_empty);

        // Both closures hold this fragment and read scheduleFilter and recyclerView from it.
        view.findViewById(R.id.schedule_filter_category_apply_button)
                .setOnClickListener(new ScheduleFilterCategoryFragmentClosure(this));
        view.findViewById(R.id.schedule_filter_category_clear_button)
                .setOnClickListener(new ScheduleFilterCategoryFragmentClosure2(this));
        updateList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load result posted after the view is gone then hits the null check in updateList
        // instead of touching detached views.
        recyclerView = null;
        progressView = null;
        emptyView = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scheduleFilter != null) {
            // Saves the edited query, so onCreate resumes from it rather than from the original
            // argument.
            outState.putString(ARG_FILTER_QUERY_STRING, scheduleFilter.getFilterQueryString());
        }
        outState.putStringArrayList(STATE_EXPANDED_CATEGORIES, new ArrayList<>(expandedCategories));
    }

    /** Reads the options of every category from the event database, off the main thread. */
    private void loadCategories() {
        // Taken on the main thread while the fragment is attached; the background task uses it for
        // category names without holding the fragment's context.
        final android.content.Context appContext = requireContext().getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final List<FilterCategory> loaded = new ArrayList<>();
            // The bookmarked category is always first and has no options. The option categories
            // follow in OPTION_CATEGORIES order, and each is added only if its query returned at
            // least one option, so an event without tags shows no tags header.
            loaded.add(new FilterCategory(BOOKMARKED_FILTER,
                    ScheduleFilter.getCategoryName(appContext, BOOKMARKED_FILTER),
                    Collections.<FilterOption>emptyList()));
            for (String category : OPTION_CATEGORIES) {
                List<FilterOption> options = queryOptions(category);
                if (!options.isEmpty()) {
                    loaded.add(new FilterCategory(category, ScheduleFilter.getCategoryName(appContext, category), options));
                }
            }
            // Runs even if the view is gone; categories is still set, and updateList returns
            // early.
            mainHandler.post(() -> {
                categories = loaded;
                updateList();
            });
        });
    }

    @NonNull
    private static List<FilterOption> queryOptions(@NonNull String category) {
        String query = ScheduleFilter.QUERY_MAP.get(category);
        // A category without a query gets no options, and loadCategories therefore drops it.
        if (query == null) {
            return Collections.emptyList();
        }
        List<FilterOption> options = new ArrayList<>();
        try {
            for (ContentValues row : StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(query)) {
                String oid = row.getAsString("oid");
                // Rows without an oid are skipped, since the oid is what the filter stores as a
                // selection.
                if (TextUtils.isEmpty(oid)) {
                    continue;
                }
                String name;
                // Speaker names are composed from their parts with FullName; the other categories
                // use the row's name column as it is.
                if (SPEAKER_FILTER.equals(category)) {
                    name = new FullName(row.getAsString("firstName"), row.getAsString("lastName"),
                            row.getAsString("name"), row.getAsString("suffix")).toString();
                } else {
                    name = row.getAsString("name");
                }
                // a track's colour, "r, g, b" as the schedule's rows read it
                String color = row.getAsString("icon");
                // A null name becomes an empty string. A missing or empty icon gives a null
                // colour, which makes the row hide its swatch.
                options.add(new FilterOption(category, oid, name == null ? "" : name.trim(),
                        TextUtils.isEmpty(color) ? null : RGBColor.colorFromString(color)));
            }
        } catch (RuntimeException e) {
            CCLogger.error(TAG, "queryOptions", "Unable to read the options of the filter category " + category, e);
        }
        return options;
    }

    /** Shows the loading / empty state and rebuilds the rows. */
    private void updateList() {
        // Returns early when the view has not been created yet or has been destroyed.
        if (recyclerView == null) {
            return;
        }
        // A null categories list means the load is still running; the progress view shows and
        // rebuildRows produces no rows.
        boolean isLoading = categories == null;
        progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // The isLoading test comes first, so categories.isEmpty() is never called on null.
        emptyView.setVisibility(!isLoading && categories.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof FilterAdapter) {
            ((FilterAdapter) adapter).rebuildRows();
        }
    }

    private boolean isSelected(@NonNull FilterOption option) {
        return scheduleFilter.hasOidInFilter(option.category, option.oid);
    }

    /**
     * Flips one oid: a selected track is removed from the filter, an unselected one is added.
     */
    private void toggleOption(@NonNull FilterOption option) {
        if (isSelected(option)) {
            scheduleFilter.removeFilter(option.category, option.oid);
        } else {
            scheduleFilter.addFilter(option.category, option.oid);
        }
    }

    /**
     * Bookmarked has no oid, so it uses its own add and remove calls, with hasFilter as the
     * current state.
     */
    private void toggleBookmarked() {
        if (scheduleFilter.hasFilter(BOOKMARKED_FILTER)) {
            scheduleFilter.removeBookmarkedFilter();
        } else {
            scheduleFilter.addBookmarkedFilter();
        }
    }

    /** A filter category and the options it offers (none for bookmarked). */
    private static final class FilterCategory {
        /**
         * One of the filter keys; it indexes expandedCategories and the scheduleFilter calls.
         */
        final String key;
        final String name;
        final List<FilterOption> options;

        FilterCategory(String key, String name, List<FilterOption> options) {
            this.key = key;
            this.name = name;
            this.options = options;
        }
    }

    /** One selectable value of a category: a track, tag or speaker. */
    private static final class FilterOption {
        /**
         * Carries the category key so toggleOption can update the filter without looking up the
         * parent row.
         */
        final String category;
        final String oid;
        final String name;
        /**
         * Null when the database row had no icon; otherwise set as the swatch's background colour.
         */
        @Nullable
        final Integer color;

        FilterOption(String category, String oid, String name, @Nullable Integer color) {
            this.category = category;
            this.oid = oid;
            this.name = name;
            this.color = color;
        }
    }

    /** A row of the list: a category (header, or the bookmarked check row) or one of its options. */
    private static final class Row {
        final FilterCategory category;
        @Nullable
        final FilterOption option;
        /** The adapter position of the row's category (itself for a category row). */
        final int categoryPosition;

        Row(FilterCategory category, @Nullable FilterOption option, int categoryPosition) {
            this.category = category;
            this.option = option;
            this.categoryPosition = categoryPosition;
        }
    }

    private final class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_CATEGORY = 0;
        /**
         * Used both for option rows and for the bookmarked category row.
         */
        private static final int TYPE_CHECK = 1;

        /**
         * The flat list the adapter positions index into; it is rebuilt whenever categories or
         * expansion change.
         */
        private final List<Row> rows = new ArrayList<>();

        /**
         * With categories [bookmarked, tracks with 3, tags with 2] and tracks expanded, the rows
         * are: 0 bookmarked, 1 tracks header, 2 to 4 track options (categoryPosition 1), 5 tags
         * header. Bookmarked has no options, so expanding it would add nothing.
         */
        void rebuildRows() {
            rows.clear();
            if (categories != null) {
                for (FilterCategory category : categories) {
                    int categoryPosition = rows.size();
                    rows.add(new Row(category, null, categoryPosition));
                    if (expandedCategories.contains(category.key)) {
                        for (FilterOption option : category.options) {
                            rows.add(new Row(category, option, categoryPosition));
                        }
                    }
                }
            }
            // A full refresh is used because expanding or collapsing shifts every later position.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            Row row = rows.get(position);
            // Only a category row other than bookmarked gets the header layout; the bookmarked row
            // and every option row use the check layout.
            return row.option == null && !BOOKMARKED_FILTER.equals(row.category.key) ? TYPE_CATEGORY : TYPE_CHECK;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_CATEGORY) {
                return new CategoryViewHolder(inflater.inflate(R.layout.schedule_filter_category_header, parent, false));
            }
            return new CheckViewHolder(inflater.inflate(R.layout.schedule_filter_category_option, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            if (holder instanceof CategoryViewHolder) {
                ((CategoryViewHolder) holder).bind(row);
            } else {
                ((CheckViewHolder) holder).bind(row);
            }
        }

        private void onRowClicked(int position) {
            // NO_POSITION arrives when a row is clicked during a layout change; the size check
            // guards against a position left over from before a rebuild.
            if (position == RecyclerView.NO_POSITION || position >= rows.size()) {
                return;
            }
            Row row = rows.get(position);
            if (row.option != null) {
                toggleOption(row.option);
                // Refreshes the option's own row and its header, so the header's selected count
                // follows the change.
                notifyItemChanged(position);
                notifyItemChanged(row.categoryPosition);
            } else if (BOOKMARKED_FILTER.equals(row.category.key)) {
                toggleBookmarked();
                // Only its own row is refreshed, since the bookmarked row has no header count.
                notifyItemChanged(position);
            } else {
                // remove returns false when the key was absent, so this toggles expansion in one
                // step; rebuildRows then inserts or drops the option rows.
                if (!expandedCategories.remove(row.category.key)) {
                    expandedCategories.add(row.category.key);
                }
                rebuildRows();
            }
        }

        private final class CategoryViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView count;
            final ImageView arrow;

            CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.schedule_filter_category_name);
                count = itemView.findViewById(R.id.schedule_filter_category_count);
                arrow = itemView.findViewById(R.id.schedule_filter_category_arrow);
                // The position is read at click time, not bind time, so it stays correct after
                // rows shift.
                itemView.setOnClickListener(v -> onRowClicked(getAdapterPosition()));
            }

            void bind(@NonNull Row row) {
                name.setText(row.category.name);
                // The count is read from the filter on each bind, so a header rebound after a
                // toggle shows the new count, for example "3 selected".
                int selected = scheduleFilter.getOidCountForFilter(row.category.key);
                if (selected > 0) {
                    count.setVisibility(View.VISIBLE);
                    count.setText(itemView.getResources().getQuantityString(
                            R.plurals.schedule_filter_category_selected_count, selected, selected));
                } else {
                    count.setVisibility(View.GONE);
                }
                // The arrow follows expandedCategories, which onRowClicked toggles before
                // rebuilding.
                arrow.setImageResource(expandedCategories.contains(row.category.key)
                        ? R.drawable.arrow_expanded : R.drawable.arrow_collapsed);
            }
        }

        private final class CheckViewHolder extends RecyclerView.ViewHolder {
            final View color;
            final TextView name;
            final CheckBox check;

            CheckViewHolder(@NonNull View itemView) {
                super(itemView);
                color = itemView.findViewById(R.id.schedule_filter_category_option_color);
                name = itemView.findViewById(R.id.schedule_filter_category_option_name);
                check = itemView.findViewById(R.id.schedule_filter_category_option_check);
                itemView.setOnClickListener(v -> onRowClicked(getAdapterPosition()));
            }

            void bind(@NonNull Row row) {
                // Holders are recycled between the bookmarked row and option rows, so the start
                // padding is set on every bind, while the other paddings stay as they were.
                int end = itemView.getPaddingEnd();
                int top = itemView.getPaddingTop();
                int bottom = itemView.getPaddingBottom();
                if (row.option == null) {
                    // the bookmarked category: a check row at category level
                    int start = itemView.getResources().getDimensionPixelSize(R.dimen.padding_large);
                    itemView.setPaddingRelative(start, top, end, bottom);
                    name.setText(row.category.name);
                    color.setVisibility(View.GONE);
                    check.setChecked(scheduleFilter.hasFilter(BOOKMARKED_FILTER));
                } else {
                    int start = itemView.getResources()
                            .getDimensionPixelSize(R.dimen.schedule_filter_category_option_indent);
                    itemView.setPaddingRelative(start, top, end, bottom);
                    name.setText(row.option.name);
                    // Visibility is set both ways because a recycled holder may still show a
                    // previous row's swatch.
                    if (row.option.color != null) {
                        color.setVisibility(View.VISIBLE);
                        color.setBackgroundColor(row.option.color);
                    } else {
                        color.setVisibility(View.GONE);
                    }
                    // The checkbox mirrors the filter on each bind, so onRowClicked only needs to
                    // notify the row.
                    check.setChecked(isSelected(row.option));
                }
            }
        }
    }
}
