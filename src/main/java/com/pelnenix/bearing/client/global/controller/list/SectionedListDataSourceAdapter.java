package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of an {@link ISectionedModel} under section headers: a header row ({@code list_header})
 * goes before each item whose {@link ISectionedModel#getHeaderStringForPosition header string} differs
 * from the one of the item before it. The item rows are made by the parent adapter, which shows the same
 * model. Row ids are {@code baseIDOffset} + item position for items and {@code baseHeaderIDOffset} +
 * section index for headers. The sections serve fast scrolling ({@link SectionIndexer}).
 */
public class SectionedListDataSourceAdapter extends ADataSourceAdapter implements SectionIndexer {

    /** Row value of a header row in {@link #rowItems}. */
    private static final int HEADER_ROW = -1;

    private final Context context;
    private final ADataSourceAdapter parentAdapter;
    private final int baseIDOffset;
    private final int baseHeaderIDOffset;

    /** The rows, built from the model when first needed after a change; null when to build. */
    private List<String> sections;
    private int[] rowItems;
    private int[] rowSections;
    private int[] sectionRows;
    private int rowsItemCount;

    public SectionedListDataSourceAdapter(Context context, @NonNull ADataSourceAdapter parentAdapter,
                                          ISectionedModel model, int baseIDOffset, int baseHeaderIDOffset) {
        this.context = context;
        this.parentAdapter = parentAdapter;
        this.baseIDOffset = baseIDOffset;
        this.baseHeaderIDOffset = baseHeaderIDOffset;
        setModel((Model<?>) model);
    }

    /**
     * Shows {@code newModel} here and in the parent adapter, which makes the item rows.
     */
    @Override
    public void setModel(@Nullable Model<?> newModel) {
        parentAdapter.setModel(newModel);
        super.setModel(newModel);
    }

    @Override
    public void notifyDataSetChanged() {
        sections = null;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        sections = null;
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        buildRows();
        return rowItems.length;
    }

    @Override
    public Object getItem(int position) {
        buildRows();
        if (position < 0 || position >= rowItems.length) {
            return null;
        }
        int item = rowItems[position];
        return item == HEADER_ROW ? sections.get(rowSections[position]) : super.getItem(item);
    }

    @Override
    public long getItemId(int position) {
        buildRows();
        if (position < 0 || position >= rowItems.length) {
            return position;
        }
        int item = rowItems[position];
        return item == HEADER_ROW ? baseHeaderIDOffset + rowSections[position] : baseIDOffset + item;
    }

    /** Item rows have the parent adapter's view types; headers the one after them. */
    @Override
    public int getViewTypeCount() {
        return parentAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        buildRows();
        int item = rowItems[position];
        return item == HEADER_ROW ? parentAdapter.getViewTypeCount() : parentAdapter.getItemViewType(item);
    }

    @Override
    public boolean areAllItemsEnabled() {
        buildRows();
        return sections.isEmpty() && parentAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        buildRows();
        int item = rowItems[position];
        return item != HEADER_ROW && parentAdapter.isEnabled(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        buildRows();
        int item = rowItems[position];
        if (item != HEADER_ROW) {
            return parentAdapter.getView(item, convertView, parent);
        }
        TextView headerView = convertView instanceof TextView
                ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
        headerView.setText(sections.get(rowSections[position]));
        return headerView;
    }

    @Override
    public Object[] getSections() {
        buildRows();
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        buildRows();
        if (sectionRows.length == 0) {
            return 0;
        }
        return sectionRows[Math.max(0, Math.min(sectionIndex, sectionRows.length - 1))];
    }

    @Override
    public int getSectionForPosition(int position) {
        buildRows();
        if (rowSections.length == 0) {
            return 0;
        }
        return rowSections[Math.max(0, Math.min(position, rowSections.length - 1))];
    }

    /**
     * Lays out the header and item rows of the model's items, unless done since the last change.
     */
    private void buildRows() {
        Model<?> model = getModel();
        int itemCount = model == null ? 0 : model.getCount();
        if (sections != null && rowsItemCount == itemCount) {
            return;
        }
        List<String> newSections = new ArrayList<>();
        List<Integer> newSectionRows = new ArrayList<>();
        int[] items = new int[itemCount * 2];
        int[] itemSections = new int[itemCount * 2];
        int rows = 0;
        String previousHeader = null;
        for (int i = 0; i < itemCount; i++) {
            String header = model instanceof ISectionedModel
                    ? ((ISectionedModel) model).getHeaderStringForPosition(i)
                    : null;
            if (header != null && !header.equals(previousHeader)) {
                newSections.add(header);
                newSectionRows.add(rows);
                items[rows] = HEADER_ROW;
                itemSections[rows] = newSections.size() - 1;
                rows++;
            }
            previousHeader = header;
            items[rows] = i;
            itemSections[rows] = Math.max(0, newSections.size() - 1);
            rows++;
        }
        rowItems = new int[rows];
        rowSections = new int[rows];
        System.arraycopy(items, 0, rowItems, 0, rows);
        System.arraycopy(itemSections, 0, rowSections, 0, rows);
        sectionRows = new int[newSectionRows.size()];
        for (int s = 0; s < sectionRows.length; s++) {
            sectionRows[s] = newSectionRows.get(s);
        }
        sections = newSections;
        rowsItemCount = itemCount;
    }
}
