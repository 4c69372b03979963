/*
 * Holds one day of the programme date list: the weekday label shown, its short form, and the date
 * string.
 */
package com.ralredor.newlive.home.menu.tvlive.program;

class ProgramDateItem {
    /**
     * 显示星期
     */
    public String week;
    public String shortWeek;
    public String programDate;

    @Override
    public String toString() {
        return "ProgramDateItem [week=" + week + ", shortWeek=" + shortWeek + ", programDate=" + programDate
                + "]";
    }
}
