/*
 * Presents a wrapped BaseAdapter's rows with header rows mixed in. Each position in this list maps
 * either to a Section header or to a row of the wrapped adapter. setSections sorts the sections
 * and keys each one by its position in the combined list. isHeader and basePosition then translate
 * every position the adapter methods receive. Keys are computed from firstPosition once, so they
 * stay fixed until setSections is called again.
 */
package com.example.sectionedlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/** Shows a wrapped adapter's rows with a header row above each section. */
public class SectionedListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final BaseAdapter baseAdapter;
    private final int headerLayout;
    private final int headerTextViewId;
    /** The sections by their position in this list, the headers counted. */
    private final SparseArray<Section> sections = new SparseArray<Section>();

    public static class Section {
        int firstPosition;
        CharSequence title;

        /** firstPosition is the wrapped adapter's position of the section's first row. */
        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public SectionedListAdapter(Context context, BaseAdapter baseAdapter, int headerLayout, int headerTextViewId) {
        this.inflater = LayoutInflater.from(context);
        this.baseAdapter = baseAdapter;
        this.headerLayout = headerLayout;
        this.headerTextViewId = headerTextViewId;
        // The observer relays the wrapped adapter's change and invalidate events to this adapter's
        // own observers, so the list redraws when the rows change.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setSections(Section[] newSections) {
        // Sorting a clone leaves the caller's array in its order. The sort by firstPosition is
        // needed because each key counts the headers placed before it.
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return a.firstPosition - b.firstPosition;
            }
        });
        sections.clear();
        for (int i = 0; i < sorted.length; i++) {
            // The key is firstPosition plus i, since the i earlier headers push this one down by
            // i. Sections at base positions 0 and 3 get keys 0 and 4: row 3 sits behind the first
            // header and rows 0 to 2. Two sections with the same firstPosition get adjacent keys k
            // and k+1. Ascending keys let append add at the end.
            sections.append(sorted[i].firstPosition + i, sorted[i]);
        }
        notifyDataSetChanged();
    }

    private boolean isHeader(int position) {
        return sections.get(position) != null;
    }

    /** The wrapped adapter's position of a row that is no header. */
    private int basePosition(int position) {
        int headersBefore = 0;
        // Counts the headers whose key lies before position. Keys are ascending, so the loop stops
        // at the first key at or past it. With keys 0 and 4, position 5 has two headers before it
        // and gives base row 3.
        while (headersBefore < sections.size() && sections.keyAt(headersBefore) < position) {
            headersBefore++;
        }
        return position - headersBefore;
    }

    @Override
    public int getCount() {
        // Each section adds exactly one header row.
        return baseAdapter.getCount() + sections.size();
    }

    @Override
    public Object getItem(int position) {
        return isHeader(position) ? sections.get(position) : baseAdapter.getItem(basePosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index, so no two headers share
        // an id.
        return isHeader(position) ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : baseAdapter.getItemId(basePosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // One extra view type is reserved for headers.
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The wrapped types run from 0 to count minus 1, so the header type, equal to count, never
        // collides with them.
        return isHeader(position) ? baseAdapter.getViewTypeCount() : baseAdapter.getItemViewType(basePosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers can never be clicked.
        return !isHeader(position) && baseAdapter.isEnabled(basePosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return baseAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isHeader(position)) {
            return baseAdapter.getView(basePosition(position), convertView, parent);
        }
        // The list recycles views by view type, so a convertView passed at a header position was
        // built as a header.
        View header = convertView != null ? convertView : inflater.inflate(headerLayout, parent, false);
        ((TextView) header.findViewById(headerTextViewId)).setText(sections.get(position).title);
        return header;
    }
}
