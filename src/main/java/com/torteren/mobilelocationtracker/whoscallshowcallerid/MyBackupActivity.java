package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.example.adapter.BackupListAdapter;
import com.example.object.BackupData;
import com.zentarel.ContactsDbHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The backups recorded in ContactsDbHelper; a row opens its restore screen, and the delete button,
 * shown while some are checked, deletes the checked backups and their files.
 */
public class MyBackupActivity extends AppCompatActivity implements BackupListAdapter.BackupChangeListener {

    ArrayList<BackupData> backups;
    BackupListAdapter adapter;
    Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_backup);
        backups = ContactsDbHelper.getInstance(this).getAllBackups();
        adapter = new BackupListAdapter(this, backups);
        BackupListAdapter.setChangeListener(this);
        RecyclerView backupList = (RecyclerView) findViewById(R.id.backupList);
        backupList.setLayoutManager(new LinearLayoutManager(this));
        backupList.setAdapter(adapter);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteChecked();
            }
        });
        showEmpty();
    }

    @Override
    public void onBackupChanged() {
        boolean anyChecked = false;
        for (BackupData backup : backups)
            anyChecked |= backup.isChecked();
        deleteButton.setVisibility(anyChecked ? View.VISIBLE : View.GONE);
    }

    private void deleteChecked() {
        for (int i = backups.size() - 1; i >= 0; i--) {
            if (backups.get(i).isChecked()) {
                ContactsDbHelper.getInstance(this).deleteBackup(backups.get(i).getId());
                new File(getExternalFilesDir(null), backups.get(i).getFileName()).delete();
                backups.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        onBackupChanged();
        showEmpty();
    }

    private void showEmpty() {
        findViewById(R.id.txtNoBackups).setVisibility(backups.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
