package com.lantavia.tuneup.aur;

public class ReportEntry {

    private long extra;
    private String type;
    private String info;
    private long time;

    public ReportEntry() {

    }

    public ReportEntry(long time, String type, String info, long extra) {
        this.time = time;
        this.type = type;
        this.info = info;
        this.extra = extra;
    }

    public long getExtra() {
        return extra;
    }

    public String getInfo() {
        return info;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
