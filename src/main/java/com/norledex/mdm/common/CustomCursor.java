package com.norledex.mdm.common;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import java.util.ArrayList;

/**
 * A cursor that keeps its rows in memory and can merge rows from other cursors
 * in sorted order.
 */
public class CustomCursor extends AbstractCursor {

	/**
     * Abstract class for comparing two rows.
     */
    public static abstract class RowComparator {
        public abstract int compareCurrentRows(Cursor a, Cursor b);
    }

    private static final String TAG = "CustomCursor";

    private final int columnCount;
    private final String[] columnNames;
    private Object[] data;

    private int rowCount = 0;
    private RowComparator comparator;
    private boolean unique = false;

    /**
     * Constructor.
     * @param columnNames The names of all the columns in this cursor.
     * @param comparator The rule for comparing two rows.
     * @param unique Whether it should keep unique rows only.
     * @param initialCapacity The initial capacity of the cursor.
     */
    public CustomCursor(String[] columnNames,
    		RowComparator comparator,
    		boolean unique,
    		int initialCapacity) {
        // The array is row-major: row r, column c sits at r * columnCount + c, so the column count
        // is fixed for the cursor's lifetime.
        this.columnNames = columnNames;
        this.columnCount = columnNames.length;
        this.comparator = comparator;
        this.unique = unique;
        // Capacity is counted in rows and clamped to at least one, so the array is never empty and
        // doubling in ensureCapacity always grows it. With 3 columns and the default 16 rows this
        // allocates 48 slots.
        if (initialCapacity < 1) {
            initialCapacity = 1;
        }
        this.data = new Object[columnCount * initialCapacity];
    }
    
    /**
     * Constructor.
     * @param columnNames The names of all the columns in this cursor.
     * @param comparator The rule for comparing two rows.
     * @param unique Whether it should keep unique rows only.
     */
    public CustomCursor(String[] columnNames,
    		RowComparator comparator,
    		boolean unique) {
        this(columnNames, comparator, unique, 16);
    }

    /**
     * Constructor.
     * @param columnNames The names of all the columns in this cursor.
     * @param comparator The rule for comparing two rows.
     */
    public CustomCursor(String[] columnNames,
    		RowComparator comparator) {
        this(columnNames, comparator, false, 16);
    }

    /**
     * Updates this cursor with new data.
     * @param newCursor The new cursor to merge the data from.
     * @param sortOrder Passed along to the insert search; not used by the comparison.
     */
    @SuppressWarnings("ConstantConditions")
    public void merge(Cursor newCursor, String sortOrder) {
        if (newCursor == null || newCursor.getCount() <= 0) {
            return;
        }
        if (columnCount != newCursor.getColumnCount()) {
            throw new IllegalArgumentException(
                    "Cannot update AggregateCursor from a cursor with " +
                    "different column count.");
        }
        
        for (int i = 0; i < columnCount; i++) {
            if (-1 == newCursor.getColumnIndex(columnNames[i])) {
                throw new IllegalArgumentException(
                        "Invalid cursor to update from; expected column '" +
                        columnNames[i] + "' not found!");
            }
        }
        
        // Saved because insertIndex repositions this cursor on every probe.
        int prevPosition = getPosition();
        
        // Realloc the array and then adds the data as new records.
        ensureCapacity((rowCount + newCursor.getCount()) * columnCount);
        newCursor.moveToFirst();
        
        while (!newCursor.isAfterLast()) {
            int index;

            // Finds the best insert position for the current row.
            index = insertIndex(newCursor, 0, rowCount, sortOrder);

            if (-1 == index) {
                // We want unique results only, so don't add the current row.
                newCursor.moveToNext();
                continue;
            }

            // Adjusts array and inserts the new row if needed.
            if (index <= prevPosition) {
                ++prevPosition;
            }
            // Shifts every row from index onward down one row to open a gap. The capacity reserved
            // above guarantees the room.
            System.arraycopy(data, index * columnCount, data,
                    (index + 1) * columnCount,
                    (rowCount - index) * columnCount);
            ++rowCount;

            // Adds the current row.
            for (int j = 0; j < columnCount; ++j) {
                // Columns are matched by name, so the other cursor may order them differently;
                // every value is stored as a String.
                int col = newCursor.getColumnIndex(columnNames[j]);
                data[index * columnCount + j] = newCursor.getString(col);
            }
            // The source cursor is left after its last row; its position is not restored.
            newCursor.moveToNext();
        }
        
        // Go back to the original position
        moveToPosition(prevPosition);
    }

    /**
     * Recursively determines the location of a new row in this cursor.
     * @param newCursor The cursor to generate the new row.
     * @param low The smallest bound for the location to insert.
     * @param high The largest bound for the location to insert.
     * @param sortOrder Not used by the comparison.
     * @return The correct location to insert the new row, or -1 if the current
     * row should be skipped (i.e. unique is set to true and there is a duplicate
     * record in this cursor)
     */
    private int insertIndex(Cursor newCursor, int low, int high, String sortOrder) {
        // Binary search over the half-open range [low, high), which only finds the right spot if
        // the existing rows are already sorted by the comparator. For rowCount 4 the first probe
        // is row 2.
        if (high <= low) {
            return low;
        }
        
        int middle = (low + high) / 2;
        // This moves this cursor's own position, which is why merge saves and restores it.
        moveToPosition(middle);
        int comparison = comparator.compareCurrentRows(this, newCursor);
        if (comparison < 0) {
            // current < new row.
            return insertIndex(newCursor, middle + 1, high, sortOrder);
        } else if (comparison > 0) {
            // current > new row.
            return insertIndex(newCursor, low, middle, sortOrder);
        } else {
            // current == new row.
            return unique ? -1 : middle;
        }
    }

    /**
     * Creates a new row at the end of this cursor.
     * @return A builder for filling in the new row's values.
     */
    public RowBuilder newRow() {
        // The row counts as present at once; any column the builder never sets stays null, or
        // keeps an earlier value if the slot was used before.
        int nextRowStartIndex = ++rowCount * columnCount;
        ensureCapacity(nextRowStartIndex);
        int startIndex = nextRowStartIndex - columnCount;
        return new RowBuilder(startIndex, nextRowStartIndex);
    }
    
    /**
     * Adds a row to this cursor with the provided columns and data.
     * @param columnValues An array with all the data to be added.
     */
    public void addRow(Object[] columnValues) {
        if (columnValues.length != columnCount) {
            throw new IllegalArgumentException("columnNames.length = "
                    + columnCount + ", columnValues.length = "
                    + columnValues.length);
        }
        
        int dataIdx = rowCount++ * columnCount;
        ensureCapacity(dataIdx + columnCount);
        System.arraycopy(columnValues, 0, data, dataIdx, columnCount);
    }

    /**
     * Adds a row to this cursor with the provided columns and data.
     * @param columnValues The datum values to add.
     */
    public void addRow(Iterable<?> columnValues) {
        int start = rowCount * columnCount;
        int end = start + columnCount;
        ensureCapacity(end);

        if (columnValues instanceof ArrayList<?>) {
            // Use optimized add if the argument is an ArrayList.
            addRow((ArrayList<?>) columnValues, start);
            return;
        }

        Object[] localData = this.data;
        // Values are written straight into the array before the count is checked, so a too-long or
        // too-short iterable throws with rowCount unchanged.
        for (Object columnValue : columnValues) {
            if (start == end) {
                throw new IllegalArgumentException(
                        "columnValues.size() > columnNames.length");
            }
            localData[start++] = columnValue;
        }

        if (start != end) {
            throw new IllegalArgumentException("columnValues.size() < "
                    + "columnNames.length");
        }

        this.rowCount++;
    }

    private void addRow(ArrayList<?> columnValues, int start) {
        int size = columnValues.size();

        // The size is checked before rowCount is incremented, so a wrong-sized list adds nothing.
        if (size != columnCount) {
            throw new IllegalArgumentException("columnNames.length = "
                    + columnCount + ", columnValues.size() = " + size);
        }
        
        ++rowCount;
        Object[] localData = this.data;
        for (int i = 0; i < size; i++) {
            localData[start + i] = columnValues.get(i);
        }
    }
    
    
    private void ensureCapacity(int wantedCapacity) {
        if (wantedCapacity <= data.length) {
            return;
        }

        // Grows to double or to exactly the wanted size, whichever is larger. For 32 slots, asking
        // for 40 gives 64 and asking for 100 gives 100.
        int newCapacity = data.length * 2;
        if (newCapacity < wantedCapacity) {
            newCapacity = wantedCapacity;
        }

        Object[] newArray = new Object[newCapacity];
        System.arraycopy(data, 0, newArray, 0, data.length);
        data = newArray;
    }
    
    @Override public int getCount() {
        return rowCount;
    }

    @Override public String[] getColumnNames() {
        return columnNames;
    }

    private Object get(int column) {
        if (column < 0 || column >= columnCount) {
            throw new CursorIndexOutOfBoundsException("Requested column: "
                    + column + ", # of columns: " + columnCount);
        }
        if (mPos < 0) {
            throw new CursorIndexOutOfBoundsException("Before first row.");
        }
        if (mPos >= rowCount) {
            throw new CursorIndexOutOfBoundsException("After last row.");
        }
        return data[mPos * columnCount + column];
    }

    @Override public String getString(int column) {
        // A null value comes back as null; isNull also detects it.
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    /**
     * @throws NumberFormatException if a string value isn't a number
     */
    @Override public short getShort(int column) {
        Object value = get(column);
        return value instanceof String
                ? Short.valueOf((String) value)
                : ((Number) value).shortValue();
    }

    /**
     * @throws NumberFormatException if a string value isn't a number
     */
    @Override public int getInt(int column) {
        // A null value throws NullPointerException, and a value that is neither a String nor a
        // Number throws ClassCastException.
        Object value = get(column);
        return value instanceof String
                ? Integer.valueOf((String) value)
                : ((Number) value).intValue();
    }

    /**
     * @throws NumberFormatException if a string value isn't a number
     */
    @Override public long getLong(int column) {
        Object value = get(column);
        return value instanceof String
                ? Long.valueOf((String) value)
                : ((Number) value).longValue();
    }

    /**
     * @throws NumberFormatException if a string value isn't a number
     */
    @Override public float getFloat(int column) {
        Object value = get(column);
        return value instanceof String
                ? Float.valueOf((String) value)
                : ((Number) value).floatValue();
    }

    /**
     * @throws NumberFormatException if a string value isn't a number
     */
    @Override public double getDouble(int column) {
        Object value = get(column);
        return value instanceof String
                ? Double.valueOf((String) value)
                : ((Number) value).doubleValue();
    }

    @Override public boolean isNull(int column) {
        return get(column) == null;
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return null;
    }

    /**
     * Helper class for building rows of data in this cursor.
     */
    public class RowBuilder {
        private int index;
        private final int endIndex;

        RowBuilder(int index, int endIndex) {
            this.index = index;
            this.endIndex = endIndex;
        }

        /**
         * Adds a datum to the current row.
         * @param columnValue The value for the next column.
         * @return This builder.
         */
        public RowBuilder add(Object columnValue) {
            if (index == endIndex) {
                throw new CursorIndexOutOfBoundsException("No more columns left.");
            }

            // Writes through the outer data field, so a builder still lands in the right place
            // after a later call reallocates the array.
            data[index++] = columnValue;
            return this;
        }
    }
}
