package com.pelnenix.view;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A {@link SectionedRecyclerViewAdapter} whose sections are lists: each {@link SectionedRecyclerViewAdapter.Section}
 * holds a title (shown in the section's header) and the list of its items. Subclasses fill {@link #getSections()}
 * and bind the headers and items; the section and item counts follow from the lists.
 */
public abstract class ListSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    public ListSectionedRecyclerViewAdapter() {
    }

    /** @return the section at the index, or null when there is none */
    @Nullable
    public Section getSectionByIndex(int sectionIndex) {
        List<Section> sections = getSections();
        synchronized (sections) {
            return sectionIndex >= 0 && sectionIndex < sections.size() ? sections.get(sectionIndex) : null;
        }
    }

    /** @return the first section with the title, or null when there is none */
    @Nullable
    public Section getSectionByTitle(@Nullable String sectionTitle) {
        if (sectionTitle == null) {
            return null;
        }
        List<Section> sections = getSections();
        synchronized (sections) {
            for (Section section : sections) {
                if (sectionTitle.equals(section.getTitle())) {
                    return section;
                }
            }
        }
        return null;
    }

    /** @return the number of sections */
    @Override
    public int getSectionCount() {
        return getSections().size();
    }

    /** @return the number of items in the section's list (0 for a section without a list) */
    @Override
    public int getItemCount(int sectionIndex) {
        Section section = getSectionByIndex(sectionIndex);
        return section == null || section.getList() == null ? 0 : section.getList().size();
    }
}
