/*
 * Backs a RecyclerView with two lists: the full search history and the subset that matches the
 * current filter text, which is all the RecyclerView reads. Setting the history reruns the filter
 * with empty text, and each filter pass rebuilds the subset and notifies the view. A tap on a row
 * puts the entry's country and number into the SearchActivity that owns the adapter and runs its
 * search.
 */
package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.object.SearchHistory;
import com.hbb20.CountryCodePicker;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history of SearchActivity, narrowed by what is typed; a tap searches the entry's
 * country and number again.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {

    /**
     * Held by reference as given, not copied; changes to that list show only after the next filter
     * call.
     */
    private List<SearchHistory> histories = new ArrayList<>();
    private final List<SearchHistory> shown = new ArrayList<>();
    private final Context context;

    public SearchHistoryAdapter(List<SearchHistory> list, Context context) {
        this.context = context;
        setSearchHistories(list);
    }

    public void setSearchHistories(List<SearchHistory> list) {
        histories = list;
        // Empty text keeps every entry, since every string contains the empty one.
        filterSearchHistories("");
    }

    /** Keeps the entries whose name or number holds the text, ignoring case. */
    public void filterSearchHistories(String text) {
        shown.clear();
        for (SearchHistory history : histories) {
            // String.valueOf keeps a null name or number from throwing; it is compared as the text
            // "null". The number is matched as typed, with no case folding, e.g. "010" matches
            // "5550100".
            if (String.valueOf(history.getName()).toLowerCase().contains(text.toLowerCase())
                    || String.valueOf(history.getNumber()).contains(text)) {
                shown.add(history);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final SearchHistory history = shown.get(position);
        holder.nameView.setText(history.getName());
        holder.numberView.setText("+" + history.getCountryCode() + " " + history.getNumber());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be a SearchActivity, or this cast fails at click
                // time.
                SearchActivity activity = (SearchActivity) context;
                ((CountryCodePicker) activity.findViewById(R.id.spCountryPicker)).setCountryForPhoneCode(Integer.parseInt(history.getCountryCode()));
                activity.searchBar.setText(history.getNumber());
                activity.searchNumber(history.getNumber());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, numberView;

        HistoryViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tvName);
            numberView = v.findViewById(R.id.tvNumber);
        }
    }
}
