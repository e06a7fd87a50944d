package com.melvizo.wifiattendance.model;

/**
 * One day of calendar.php's answer; Gson fills the fields by name.
 */
public class Cal {
    private String sn, indate, intime, outtime, totaltime, status;

    public String getSn() {
        return sn;
    }

    public String getIndate() {
        return indate;
    }

    public String getIntime() {
        return intime;
    }

    public String getOuttime() {
        return outtime;
    }

    public String getTotaltime() {
        return totaltime;
    }

    public String getStatus() {
        return status;
    }
}
