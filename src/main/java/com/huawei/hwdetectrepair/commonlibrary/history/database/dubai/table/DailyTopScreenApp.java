package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

/**
 * get top hour application
 */
public class DailyTopScreenApp {

    /**
     * abnormal hour application under the current time
     */
    private String mPackageName;

    /**
     * abnormal hour app on main screen
     */
    private int mScreenOnSpeed;

    /**
     * abnormal hour app energy
     */
    private int mEnergy;

    /**
     * abnormal hour hour app percent
     */
    private String mPercent;

    /**
     * abnormal hour app time
     */
    private String mDateHour;

    /**
     * get app packageName
     */
    public String getPackageName() {
        // This is a plain holder with no validation. Unset numbers stay 0, and unset strings stay
        // null.
        return mPackageName;
    }

    /**
     * set app packageName
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * get screen_on_speed
     */
    public int getScreenOnSpeed() {
        return mScreenOnSpeed;
    }

    /**
     * set screen_on_speed
     */
    public void setScreenOnSpeed(int screenOnSpeed) {
        mScreenOnSpeed = screenOnSpeed;
    }

    /**
     * get date hour
     */
    public String getDateHour() {
        return mDateHour;
    }

    /**
     * set date hour
     */
    public void setDateHour(String hourDate) {
        // The hour string is stored as given, with no format check.
        mDateHour = hourDate;
    }

    /**
     * get hour app energy
     */
    public int getEnergy() {
        return mEnergy;
    }

    /**
     * set hour energy
     */
    public void setEnergy(int energy) {
        mEnergy = energy;
    }

    /**
     * get top percentage
     *
     * @return percent
     */
    public String getPercent() {
        // The percentage is kept as the string it was set with. Callers must parse it themselves.
        return mPercent;
    }

    /**
     * set percent when create model
     */
    public void setPercent(String percent) {
        mPercent = percent;
    }
}
