package com.bradalor.hailianphone.ui;

/** Days of the month picker (MonthView). */
public class MonthAdapter {

    /** A day picked in a MonthView; month is the 0-based Calendar month. */
    public static class CalendarDay {
        private final int year;
        private final int month;
        private final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }
}
