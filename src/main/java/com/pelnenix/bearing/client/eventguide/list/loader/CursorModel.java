/*
 * Abstract base for cursor-backed list models: record, section-header and row counts all come from
 * a PositionTracker and read as zero until one is set. Subclasses supply the cursor lifecycle and
 * content URI that BaseModelLoader uses to close cursors and register observers. Paging is off by
 * default, since hasMore always returns false.
 */
package com.pelnenix.bearing.client.eventguide.list.loader;

import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.list.PositionTracker;
import com.pelnenix.bearing.client.global.model.list.Model;

import java.util.ArrayList;
import java.util.List;

public abstract class CursorModel<T> extends Model<T> {
    protected PositionTracker tracker;
    protected List<String> sectionHeaders;

    public int getRecordCount() {
        return tracker == null ? 0 : tracker.getDataCount();
    }

    public int getSectionHeaderCount() {
        return tracker == null ? 0 : tracker.getHeaderCount();
    }

    /**
     * The list is created lazily, so callers never get null and later calls share the same
     * instance.
     */
    protected List<String> getSectionHeaders() {
        if (sectionHeaders == null) {
            sectionHeaders = new ArrayList<String>();
        }
        return sectionHeaders;
    }

    abstract public void closeCursor();

    abstract public boolean hasCursor();

    abstract public Uri getContentUri();

    abstract public boolean isClosed();

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * isEmpty depends on this tracker size, not on getRecordCount, so the two can disagree.
     */
    @Override
    public int getCount() {
        return tracker == null ? 0 : tracker.size();
    }

    /**
     * Cursor loaders disregard the fact this was cloned and uses references.
     * Not supported by default.
     */
    public Object cleanDuplicate() throws CloneNotSupportedException {
        // BaseModelLoader catches this and treats the changed model as null, so without an
        // override a content change leaves loadInBackground with no model and it returns null.
        throw new CloneNotSupportedException("not implemented");
    }
    
    abstract public Cursor getMergeCursor();
}
