/*
 * Plain holder for one backup entry: id, file name, size and time kept as strings, a contact count
 * and a checked flag. Setters store what they are given without checks; every field starts null, 0
 * or false.
 */
package com.example.object;

public class BackupData {
    String id;
    String fileName;
    String fileSize;
    String timeInMillies;
    /**
     * A count set by the caller, not derived from any list here.
     */
    int totalContacts;
    boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getTimeInMillies() {
        return timeInMillies;
    }

    public void setTimeInMillies(String timeInMillies) {
        this.timeInMillies = timeInMillies;
    }

    public int getTotalContacts() {
        return totalContacts;
    }

    public void setTotalContacts(int totalContacts) {
        this.totalContacts = totalContacts;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
