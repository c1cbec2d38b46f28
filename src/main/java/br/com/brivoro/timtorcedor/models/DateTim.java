/*
 * Holds a date, a time and a weekday as raw strings and builds display labels from them. Every
 * formatter except newsFormat goes through dayAndMonth, which shortens the date.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DateTim implements Serializable {

    private static final long serialVersionUID = 576671106453334853L;

    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;

    @SerializedName("weekday")
    public String weekDay;

    public String styledDate() {
        return String.format("%s %s", weekDay, dayAndMonth());
    }

    /**
     * Splits on "/" and keeps the first two pieces, so "X/Y/Z" gives "X/Y"; a date with no "/"
     * throws ArrayIndexOutOfBoundsException.
     */
    public String dayAndMonth() {
        String[] splitedDate = date.split("/");
        return String.format("%s/%s", splitedDate[0], splitedDate[1]);
    }

    public String fullDate() {
        String sTime = String.format("\u00e0s %s", time);
        // An empty time drops the "às" suffix, but the space that separated it stays at the end of
        // the result.
        if (time.isEmpty()) {
            sTime = "";
        }
        return String.format("%s, %s %s", weekDay, dayAndMonth(), sTime);
    }

    public String publishedAt() {
        String sTime = String.format("- %s", time);
        if (time.isEmpty()) {
            sTime = "";
        }

        return String.format("%s %s %s", weekDay, dayAndMonth(), sTime);
    }

    public String newsFormat() {
        return String.format("%s, %s %s", weekDay, date, time);
    }
}
