/*
 * Holds a file's path, name, size and two forms of date. Only the name has a setter, so the other
 * private fields keep their null defaults.
 */
package com.belrerex.anniversaryvideomaker.model;

import java.util.Date;

public class FileItem {
    private Date date1;
    private String date;
    private String fst_file_name;
    private String pathFile;

    /**
     * This field is public and can be written directly. getLength returns the same value, which is
     * zero by default.
     */
    public long length;

    public long getLength() {
        return this.length;
    }

    public String getPathFile() {
        return this.pathFile;
    }

    public String getFst_file_name() {
        return this.fst_file_name;
    }

    public String getDate() {
        return this.date;
    }

    public Date getDate1() {
        return this.date1;
    }

    public void setFst_file_name(String fst_file_name) {
        this.fst_file_name = fst_file_name;
    }
}
