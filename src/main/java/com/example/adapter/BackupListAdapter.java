/*
 * RecyclerView adapter that lists backups, with each row showing the backup time, the file size, a
 * contact count and a checkbox. Tapping a row starts BackupRestoreActivity with the backup's file
 * name and formatted time. Toggling the checkbox stores the state on the BackupData item and then
 * notifies a single static listener that is shared by every adapter instance. The adapter keeps
 * the caller's list by reference, so the caller's changes show up only after a notify call.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.object.BackupData;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.BackupRestoreActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter {
    public ArrayList<BackupData> backups;
    /**
     * Static, so one listener serves all instances and it can be set before any adapter exists. It
     * stays set until it is replaced.
     */
    private static BackupChangeListener changeListener;

    Activity activity;

    public BackupListAdapter(Activity activity, ArrayList<BackupData> backups) {
        this.backups = backups;
        this.activity = activity;
    }

    public static void setChangeListener(BackupChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BackupViewHolder createHolder(ViewGroup parent, int type) {
        // Inflated with the parent for layout params but not attached, because the RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_item, parent, false);
        return new BackupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BackupViewHolder) holder, position);
    }

    public void bindHolder(BackupViewHolder holder, final int position) {
        // convert time to formatted string
        Calendar calendar = Calendar.getInstance();
        // The time is stored as a string of epoch milliseconds, and a non-numeric value throws
        // NumberFormatException here.
        calendar.setTimeInMillis(Long.parseLong(backups.get(position).getTimeInMillies()));
        // The pattern gives a short month, a comma, a two-digit day, the year, two spaces, then
        // the 12-hour time with an AM/PM marker, in the default locale and time zone.
        final String dateText = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa").format(calendar.getTime());

        holder.timeText.setText(dateText);
        // The stored size is shown as it is with " Kb" appended, with no unit conversion.
        holder.sizeText.setText(backups.get(position).getFileSize() + " Kb");
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent restoreIntent = new Intent(activity, BackupRestoreActivity.class);
                restoreIntent.putExtra("fileName", backups.get(position).getFileName());
                // The restore screen gets the already formatted time text, not the raw
                // milliseconds.
                restoreIntent.putExtra("backupTime", dateText);
                activity.startActivity(restoreIntent);
            }
        });
        // A recycled row's old listener is dropped before the checked state is set, so it cannot
        // write this item's state into the row's previous item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(backups.get(position).isChecked());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The state is written to the item at the position captured when this row was
                // bound, before the listener is told, so the listener sees the updated flag.
                backups.get(position).setChecked(isChecked);
                if (changeListener != null) {
                    changeListener.onBackupChanged();
                }
            }
        });
        // The label shows the backup's contact count, for example "Full backup (42)".
        holder.backupLabel.setText("Full backup (" + backups.get(position).getTotalContacts() + ")");
    }

    @Override
    public int getItemCount() {
        return backups.size();
    }

    class BackupViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        AppCompatCheckBox checkBox;
        TextView backupLabel, timeText, sizeText;
        RelativeLayout mainLayout; // mainLayout view in item layout

        public BackupViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            icon = (ImageView) itemView.findViewById(R.id.imgAccount);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.chkBackup);
            backupLabel = (TextView) itemView.findViewById(R.id.txtBackup);
            timeText = (TextView) itemView.findViewById(R.id.txtTimeOfBackup);
            sizeText = (TextView) itemView.findViewById(R.id.txtFileSize);
        }
    }

    /**
     * Implemented by whatever is registered through setChangeListener and called after each
     * checkbox change.
     */
    public interface BackupChangeListener {
        public void onBackupChanged();
    }
}
