package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A CursorAdapter for a list whose rows are grouped by the value of a column: a header row (the header layout, a
 * TextView showing {@link #formatGroup(String) the group's name}) comes before the first row of each group. The
 * cursor is expected to be ordered by that column.
 */
public abstract class SectionCursorAdapter extends CursorAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater layoutInflater;
    private final int headerLayout;
    private final int groupColumn;
    /** list position -> group, for the header rows */
    private final SparseArray<String> sections = new SparseArray<>();

    public SectionCursorAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn) {
        super(context, cursor, 0);
        this.layoutInflater = LayoutInflater.from(context);
        this.headerLayout = headerLayout;
        this.groupColumn = groupColumn;
        buildSections(cursor);
    }

    protected LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /** @return the header text of a group; the group's value by default */
    protected String formatGroup(String group) {
        return group;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        buildSections(newCursor);
        return super.swapCursor(newCursor);
    }

    private void buildSections(Cursor cursor) {
        sections.clear();
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        String previous = null;
        do {
            String group = cursor.getString(groupColumn);
            if (sections.size() == 0 || group != null && !group.equals(previous)) {
                sections.put(sections.size() + cursor.getPosition(), group);
                previous = group;
            }
        } while (cursor.moveToNext());
    }

    /** @return whether the row at the list position is a group's header */
    public boolean isSection(int position) {
        return sections.indexOfKey(position) >= 0;
    }

    private int cursorPosition(int position) {
        int headers = 0;
        while (headers < sections.size() && sections.keyAt(headers) < position) {
            headers++;
        }
        return position - headers;
    }

    @Override
    public int getCount() {
        return getCursor() == null ? 0 : sections.size() + getCursor().getCount();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSection(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** @return the group of a header row, or the cursor moved to an item row */
    @Override
    public Object getItem(int position) {
        if (isSection(position)) {
            return sections.get(position);
        }
        return super.getItem(cursorPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSection(position) ? 0 : super.getItemId(cursorPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSection(position)) {
            TextView header = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) layoutInflater.inflate(headerLayout, parent, false);
            header.setText(formatGroup(sections.get(position)));
            return header;
        }
        return super.getView(cursorPosition(position), convertView, parent);
    }
}
