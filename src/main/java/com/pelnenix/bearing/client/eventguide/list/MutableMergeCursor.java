package com.pelnenix.bearing.client.eventguide.list;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * MergeCursor allows merging together multiple cursors and treating them as a single list.  However,
 * it requires that all the cursors be available at creation time.  This prevents many uses of
 * Cursors, namely paged cursors which are dynamically added as they are loaded.  MutableMergeCursor
 * allows cursors to be added dynamically after the MutableMergeCursor is created.
 *
 */
public class MutableMergeCursor extends AbstractCursor {
    private static final String TAG = "MutableMergeCursor";
    private final ArrayList<Cursor> cursors = new ArrayList<>();
    private Cursor currentCursor;
    private boolean registered;

    /**
     * A non-null array must have at least one element, because cursors[0] is read at once. Null
     * entries are kept in the list and skipped everywhere else.
     */
    public MutableMergeCursor(@Nullable Cursor[] cursors) {
        if (cursors != null) {
            this.cursors.addAll(Arrays.asList(cursors));
            currentCursor = cursors[0];
        }

        for (Cursor cursor : this.cursors) {
            if (cursor == null) {
                continue;
            }

            // Only cursors given here get this observer. Cursors appended later through add do not
            // reset the position when they change.
            cursor.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Reset our position so we don't accidentally try to move to an invalid
                    // position on a new cursor. At the next move request the proper position
                    // will be set anyway.
                    mPos = -1;
                }

                @Override
                public void onInvalidated() {
                    // Reset our position so we don't accidentally try to move to an invalid
                    // position on a new cursor. At the next move request the proper position
                    // will be set anyway.
                    mPos = -1;
                }
            });
        }
    }

    @Nullable
    protected Cursor getCurrentCursor() {
        // When no cursor is selected, including after onMove found none, reads fall back to the
        // first cursor.
        if (currentCursor == null && !cursors.isEmpty()) {
            currentCursor = cursors.get(0);
        }

        return currentCursor;
    }

    /**
     * Returns false and drops the cursor when its first oid equals the first oid of the first
     * cursor, so the duplicate page is not counted.
     */
    public boolean add(Cursor cursor) {
        if (!isFirstOidSame(cursor)) {
            cursors.add(cursor);
            return true;
        }

        return false;
    }

    /**
     * Checks to see if the first oid of the two cursors is the same.  If it is, then these cursors
     * are just from different "pages" but contain the same data. When this is the case, we ignore
     * this cursor.  This can occur during paging of lists since as each page is loaded, new pages
     * are added that may contain data from the previous page.
     */
    private boolean isFirstOidSame(@Nullable Cursor cursor) {
        //no cursors in the list or the cursor is null then, the oids can't match
        if (cursors.isEmpty() || cursor == null) {
            return false;
        }

        //If either cursor is empty, then the oids can't match.
        Cursor firstCursor = cursors.get(0);
        // The original position is saved so the first cursor is left where it was on every return
        // path.
        int firstCursorPosition = firstCursor.getPosition();
        if (!firstCursor.moveToFirst() || !cursor.moveToFirst()) {
            firstCursor.moveToPosition(firstCursorPosition);
            return false;
        }

        //store the columns for oid incase they are in different columns
        int firstCursorOidColumn = (firstCursor.getColumnIndex("oid") != -1) ?
                firstCursor.getColumnIndex("oid") :
                firstCursor.getColumnIndex("tag_oid");

        int newCursorOidColumn = (cursor.getColumnIndex("oid") != -1) ?
                cursor.getColumnIndex("oid") :
                cursor.getColumnIndex("tag_oid");

        //if we couldn't find either oid, then we need to add this cursor
        if (firstCursorOidColumn < 0 || newCursorOidColumn < 0) {
            firstCursor.moveToPosition(firstCursorPosition);
            return false;
        }

        //get oids
        String firstCursorOid = firstCursor.getString(firstCursorOidColumn);
        String newCursorOid = cursor.getString(newCursorOidColumn);

        //move back, we don't want to mess with these cursors any more than we have to
        cursor.moveToPrevious();
        firstCursor.moveToPosition(firstCursorPosition);

        // An empty or null oid never counts as a match, so such a cursor is always added.
        return !(TextUtils.isEmpty(firstCursorOid) || TextUtils.isEmpty(newCursorOid)) &&
               firstCursorOid.equals(newCursorOid);
    }

    @Override
    public int getCount() {
        int count = 0;

        for (Cursor cursor : cursors) {
            if (cursor != null) {
                count = count + cursor.getCount();
            }
        }

        return count;
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Maps the merged position to one cursor by subtracting the sizes of the cursors before
        // it. For example, with counts 3 and 5, position 4 selects the second cursor at local row
        // 1.
        currentCursor = null;

        // Find the right cursor
        int size = cursors.size();
        int cursorStartPos = 0;

        for (int i = 0; i < size; i++) {
            Cursor cursor = cursors.get(i);
            if (cursor == null) {
                continue;
            }

            if (newPosition < cursor.getCount() + cursorStartPos) {
                currentCursor = cursor;
                break;
            }

            cursorStartPos = cursorStartPos + cursor.getCount();
        }

        // A position past the last row leaves no current cursor and the move fails.
        return currentCursor != null && currentCursor.moveToPosition(newPosition - cursorStartPos);
    }

    @Override
    public String getString(int column) {
        if (getCurrentCursor() != null) {
            return getCurrentCursor().getString(column);
        } else {
            // Every typed getter throws when there is no cursor, whereas getBlob returns null and
            // getColumnNames returns an empty array.
            throw new InvalidParameterException("Cursor must exist");
        }
    }

    @Override
    public short getShort(int column) {
        if (getCurrentCursor() != null) {
            return getCurrentCursor().getShort(column);
        } else {
            throw new InvalidParameterException("Cursor must exist");
        }
    }

    @Override
    public int getInt(int column) {
        if (getCurrentCursor() != null) {
            return getCurrentCursor().getInt(column);
        } else {
            throw new InvalidParameterException("Cursor must exist");
        }
    }

    @Override
    public long getLong(int column) {
        if (getCurrentCursor() != null) {
            return getCurrentCursor().getLong(column);
        } else {
            throw new InvalidParameterException("Cursor must exist");
        }
    }

    @Override
    public float getFloat(int column) {
        if (getCurrentCursor() != null) {
            return getCurrentCursor().getFloat(column);
        } else {
            throw new InvalidParameterException("Cursor must exist");
        }
    }

    @Override
    public double getDouble(int column) {
        if (getCurrentCursor() != null) {
            return getCurrentCursor().getDouble(column);
        } else {
            throw new InvalidParameterException("Cursor must exist");
        }
    }

    @Override
    public boolean isNull(int column) {
        if (getCurrentCursor() != null) {
            return getCurrentCursor().isNull(column);
        } else {
            throw new InvalidParameterException("Cursor must exist");
        }
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        if (getCurrentCursor() != null) {
            return getCurrentCursor().getBlob(columnIndex);
        } else {
            return null;
        }
    }

    @Override
    public String[] getColumnNames() {
        if (getCurrentCursor() != null) {
            return getCurrentCursor().getColumnNames();
        } else {
            return new String[0];
        }
    }

    @Override
    public void deactivate() {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.deactivate();
            }
        }
    }

    @Override
    public void close() {
        for (Cursor cursor : cursors) {
            if (cursor == null) {
                continue;
            }
            cursor.close();
        }

        // The list is emptied after closing, so getCount returns 0 from then on and add starts a
        // fresh list.
        cursors.clear();
        currentCursor = null;
    }

    @Override
    public boolean requery() {
        for (Cursor cursor : cursors) {
            // Stops at the first failing requery. Cursors before it have already been requeried.
            if (cursor != null && !cursor.requery()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Only the first observer is passed on while one is registered. Later registrations are
        // ignored until an unregister.
        if (!registered) {
            registered = true;
            super.registerContentObserver(observer);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        if (registered) {
            super.unregisterContentObserver(observer);
            registered = false;
        }
    }
}
