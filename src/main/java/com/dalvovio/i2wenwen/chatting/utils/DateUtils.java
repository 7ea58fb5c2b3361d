/*
 * Turns dates into short display labels and parses and formats timestamp strings. DateformatTime
 * and LongFormatTime run the same chain of checks: this year, then today, yesterday and the week
 * test, all through local-time java.util.Date getters. They differ in output: the first uses a
 * 12-hour clock with a period-of-day word from getAM_PM, the second a 24-hour clock. format_S_D
 * tries three patterns in turn, and getDateNow writes the first of them, so its output parses on
 * the first try.
 */
package com.dalvovio.i2wenwen.chatting.utils;

import android.content.Context;

import com.dalvovio.i2wenwen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Pattern written by getDateNow and tried first by format_S_D; the other two are fallbacks.
     */
    private static String  DATE_FORMAT_1="yyyy-MM-dd HH:mm:ss SSS";
    private static String  DATE_FORMAT_2="yyyy-MM-dd HH:mm:ss.SSSSSS";
    private static String  DATE_FORMAT_3="yyyy-MM-dd HH:mm:ss";


    /**
     * A null date gives an empty string. For today, 3 minutes ago gives date_now, 17 minutes gives
     * "17" followed by date_min, and 14:30 two hours ago gives the pm word, a space and "02:30".
     */
    public  static  String DateformatTime(Date date, Context context){
        if(null==date){
            return  "";
        }
        if(isThisYear(date)){
            SimpleDateFormat sdf_day = new SimpleDateFormat("hh:mm");
            if(isToday(date)){
                int minutesAgo =  minutesAgo(date);
                if(minutesAgo<60){
                    // A time later today gives a negative minutesAgo, so it also takes this
                    // date_now branch.
                    if(minutesAgo<=5){
                        return context.getResources().getString(R.string.date_now);
                    }else{
                        return minutesAgo+context.getResources().getString(R.string.date_min);
                    }
                }else{
                    return getAM_PM(date,context)+" "+sdf_day.format(date);
                }
            }else if(isYesterday(date)){
                return context.getResources().getString(R.string.date_y)+" "+getAM_PM(date,context)+" "+sdf_day.format(date);
            }else if(isThisWeek(date)){

                String week = null;
                // getDay runs from 0 for Sunday to 6 for Saturday, which is why 0 maps to date_w7.
                if (date.getDay() == 1) {
                    week = context.getResources().getString(R.string.date_w1);
                }
                if (date.getDay() == 2) {
                    week = context.getResources().getString(R.string.date_w2);
                }
                if (date.getDay() == 3) {
                    week = context.getResources().getString(R.string.date_w3);
                }
                if (date.getDay() == 4) {
                    week = context.getResources().getString(R.string.date_w4);
                }
                if (date.getDay() == 5) {
                    week = context.getResources().getString(R.string.date_w5);
                }
                if (date.getDay() == 6) {
                    week = context.getResources().getString(R.string.date_w6);
                }
                if (date.getDay() == 0) {
                    week = context.getResources().getString(R.string.date_w7);
                }

                return week+" "+getAM_PM(date,context)+" "+sdf_day.format(date);

            }else{
                // Earlier this year shows month, day and 24-hour time; other years add the year.
                return new SimpleDateFormat("MM-dd HH:mm").format(date);
            }
        }else{
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        }
    }

    /**
     * time is epoch milliseconds as text; Long.parseLong throws NumberFormatException for
     * non-numeric input, and nothing here catches it.
     */
    public  static  String LongFormatTime(String time, Context context){
        Date date = new Date();
        date.setTime(Long.parseLong(time));
        if(isThisYear(date)){
            SimpleDateFormat sdf_day = new SimpleDateFormat("HH:mm");
            if(isToday(date)){
                // Up to five minutes ago shows date_now; earlier today shows the time.
                if (minutesAgo(date) <= 5) {
                    return context.getResources().getString(R.string.date_now);
                }
                return sdf_day.format(date);
            }else if(isYesterday(date)){
                return context.getResources().getString(R.string.date_y)+sdf_day.format(date);
            }else if(isThisWeek(date)){

                String week = null;
                if (date.getDay() == 1) {
                    week = context.getResources().getString(R.string.date_w1);
                }
                if (date.getDay() == 2) {
                    week = context.getResources().getString(R.string.date_w2);
                }
                if (date.getDay() == 3) {
                    week = context.getResources().getString(R.string.date_w3);
                }
                if (date.getDay() == 4) {
                    week = context.getResources().getString(R.string.date_w4);
                }
                if (date.getDay() == 5) {
                    week = context.getResources().getString(R.string.date_w5);
                }
                if (date.getDay() == 6) {
                    week = context.getResources().getString(R.string.date_w6);
                }
                if (date.getDay() == 0) {
                    week = context.getResources().getString(R.string.date_w7);
                }

                return week+" "+sdf_day.format(date);

            }else{
                return new SimpleDateFormat("MM-dd HH:mm").format(date);
            }
        }else{
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        }
    }



    /**
     * Whole minutes from date to now, truncated toward zero: 119 seconds gives 1. A null date
     * throws inside the try and yields 0.
     */
    public static int minutesAgo(Date date){
        int in = 0;
        try{
            in = (int) ((new Date().getTime() - date.getTime()) / (60 * 1000));
        }catch (Exception e){
        }
        return in;
    }

    /**
     * Same count measured to nowDate instead of the current clock, and with no catch.
     */
    public static int minutesAgo(Date nowDate,Date date){
        int in = (int) ((nowDate.getTime() - date.getTime()) / (60 * 1000));
        return in;
    }


    private static boolean isToday(Date date) {
        Date today = new Date();
        return date.getYear() == today.getYear() &&
                date.getMonth() == today.getMonth() &&
                date.getDate() == today.getDate();
    }

    private static boolean isYesterday(Date date) {
        // The day before today, also across the start of a month or a year.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();
        return date.getYear() == yesterday.getYear() &&
                date.getMonth() == yesterday.getMonth() &&
                date.getDate() == yesterday.getDate();
    }

    /**
     * True when date is in today's month and year, one to six days earlier by day of month, and
     * not on a Sunday, since today.getDay() - date.getDay() < today.getDay() holds only when
     * date.getDay() > 0. Example: today the 10th and date the 6th gives a difference of 4, which
     * passes unless the 6th is a Sunday.
     */
    private static boolean isThisWeek(Date date) {
        Date today = new Date();
        return date.getYear() == today.getYear() &&
                date.getMonth() == today.getMonth() &&
                today.getDay() - date.getDay()<today.getDay() &&
                today.getDate() - date.getDate()>0 &&
                today.getDate() - date.getDate() < 7;
    }

    private static boolean isThisYear(Date date) {
        Date today = new Date();
        return date.getYear() == today.getYear();
    }

    /**
     * Returns null only when all three patterns fail; each parse reads from the start of the
     * string and may leave trailing text unread.
     */
    public  static  Date format_S_D(String str){
        Date date = null;
        try {
            date = new SimpleDateFormat(DATE_FORMAT_1).parse(str);
        } catch (ParseException e) {
            try {
                // SimpleDateFormat reads SSSSSS as a millisecond count, so only the first three
                // digits of the fraction are read: ".123456" is 123 ms.
                date = new SimpleDateFormat(DATE_FORMAT_2).parse(str.substring(0, Math.min(str.length(), 23)));
            } catch (ParseException e1) {
                try {
                    date = new SimpleDateFormat(DATE_FORMAT_3).parse(str);
                } catch (ParseException e2) {
                    return null;
                }
            }
        }
        return  date;
    }

    public static  String getDateNow(){
        Date date = new Date();
        return  new SimpleDateFormat(DATE_FORMAT_1).format(date);
    }

    public static  String getDateNow(Date d){
        return  new SimpleDateFormat(DATE_FORMAT_1).format(d);
    }


    /**
     * Hour bands on the 24-hour value, which HH always gives as two digits from 00 to 23: 0–4
     * daybreak, 5–8 morning, 9–11 am, 12 noon, 13–16 pm, 17–18 dusk, 19–22 night, 23
     * late_at_night.
     */
    private static String getAM_PM(Date date, Context context){

        String sdf= new SimpleDateFormat("HH").format(date);
        if(!sdf.equals("")){
            int j=Integer.parseInt(sdf);
            if(j == 12){
                return context.getResources().getString(R.string.noon);
            }else if(j > 12){
                if(17 > j && j >=13){
                    return context.getResources().getString(R.string.pm);
                }else if(j >= 17 && j < 19){
                    return context.getResources().getString(R.string.dusk);
                }else if(j >= 19 && j < 23){
                    return context.getResources().getString(R.string.night);
                }else if(j >= 23){
                    return context.getResources().getString(R.string.late_at_night);
                }
            }else if(j < 12){
                if(j >= 9){
                    return context.getResources().getString(R.string.am);
                }else if(j <= 8 && j > 4){
                    return context.getResources().getString(R.string.morning);
                }else if(j <= 4){
                    return context.getResources().getString(R.string.daybreak);
                }
            }
        }
        return "";

    }

}
