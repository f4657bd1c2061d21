package com.ixrorix.zdksxx.bean;

import java.io.Serializable;

/** New-user red packet state (kept in ACache per uid). A new object is the fresh/reset state. */
public class IsShowNewUserWelfare implements Serializable {
    /** The offer window: left the pay page unpaid twice within this time since first opening it. */
    public static final long WINDOW = 30 * 60 * 1000L;
    private int before_pay_bi;
    private long first_open_time; // first pay-page opening, 0 = unset
    private int open_pay_activity_num; // pay page left without paying
    private long end_time; // countdown deadline, 0 = not running
    private long get_welfare_time;
    private String uid;

    public boolean isShowDialog(long now) {
        return end_time == 0 && open_pay_activity_num >= 2 && first_open_time > 0 && now - first_open_time <= WINDOW;
    }

    public int getBefore_pay_bi() {
        return before_pay_bi;
    }

    public void setBefore_pay_bi(int before_pay_bi) {
        this.before_pay_bi = before_pay_bi;
    }

    public long getFirst_open_time() {
        return first_open_time;
    }

    public void setFirst_open_time(long first_open_time) {
        this.first_open_time = first_open_time;
    }

    public int getOpen_pay_activity_num() {
        return open_pay_activity_num;
    }

    public void setOpen_pay_activity_num(int open_pay_activity_num) {
        this.open_pay_activity_num = open_pay_activity_num;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getGet_welfare_time() {
        return get_welfare_time;
    }

    public void setGet_welfare_time(long get_welfare_time) {
        this.get_welfare_time = get_welfare_time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
