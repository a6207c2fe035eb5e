/*
 * Groups programs into previous, current and next lists and finds which one is on air by comparing
 * the device's time of day with each program's start and end strings. The instance lookups and the
 * static lookups all go through isBelong, which parses the times as HH:mm:ss, and then
 * belongCalendar, which does a strict between-check. Only the now list is searched by the instance
 * methods; pre and next are only stored and returned.
 */
package com.dravetix.position.data.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProgramList implements Serializable {

    private List<ProgramBean> pre;
    private List<ProgramBean> now;
    private List<ProgramBean> next;

    public List<ProgramBean> getPre() {
        return pre;
    }

    public void setPre(List<ProgramBean> pre) {
        this.pre = pre;
    }

    public List<ProgramBean> getNow() {
        return now;
    }

    public void setNow(List<ProgramBean> now) {
        this.now = now;
    }

    public List<ProgramBean> getNext() {
        return next;
    }

    public void setNext(List<ProgramBean> next) {
        this.next = next;
    }

    /**
     * Returns the index of the first program in the now list whose span contains the current time.
     * If none matches, or the list is empty, it returns 0, the same value as a match at the first
     * entry.
     */
    public int getNowPlayingPosition() {
        int position = 0;
        int size = now.size();
        for (int i = 0; i < size; i++) {
            ProgramBean item = now.get(i);
            if (isBelong(item.getStart_time(), item.getEnd_time())) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * Same search as the instance method, but over any list passed in. For example, at 09:30:00
     * the spans 08:00:00-09:00:00 and 09:00:00-10:00:00 give 1.
     */
    public static int getNowPlayingPosition(List<ProgramBean> programs) {
        int position = 0;
        int size = programs.size();
        for (int i = 0; i < size; i++) {
            ProgramBean item = programs.get(i);
            if (isBelong(item.getStart_time(), item.getEnd_time())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns the first program in the now list that is on air, or null when none matches.
     */
    public ProgramBean getNowProgramBean() {
        for (ProgramBean item : now) {
            if (isBelong(item.getStart_time(), item.getEnd_time())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reports whether the given program's span contains the current time.
     */
    public static boolean getNowProgramBean(ProgramBean programBean) {
        if (isBelong(programBean.getStart_time(), programBean.getEnd_time())) {
            return true;
        }
        return false;
    }

    /**
     * 比较两个时间，再判断当前时间是否在两个时间之间
     */
    private static boolean isBelong(String start, String end) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date startTime = null;
        Date endTime = null;
        Date nowTime = null;
        try {
            // Formatting and then reparsing the current time drops the date, so all three Dates
            // share the same day and compare by time of day alone.
            nowTime = dateFormat.parse(dateFormat.format(new Date()));
            startTime = dateFormat.parse(start);
            endTime = dateFormat.parse(end);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return belongCalendar(nowTime, startTime, endTime);
    }

    /**
     * 判断时间是否在时间段内
     */
    private static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        // Both bounds are exclusive, so a program whose start equals the current second does not
        // match.
        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }

}
