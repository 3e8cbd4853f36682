/*
 * Extends a feed post with layout fields for a personal timeline. parseCircleList turns a list of
 * posts into rows for a list view, comparing each post only with its neighbours. A year header row
 * (viewHolderType 0) is inserted whenever a post's year differs from the one before. Each post row
 * (viewHolderType 1) gets zero-padded month and day text and flags for first or last in its day,
 * last in its year, today and yesterday. Input items are changed in place and reused in the
 * result.
 */
package com.sollavio.apple.circle.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ItemPersonalCircle extends ItemCircle {
    public int viewHolderType;//0:年份，1：详情
    public boolean isFirstInDay;//当天的第一个显示
    public boolean isLastInDay;//当天的最后一个
    public boolean isLastInYear;//当年的最后一个
    public String year;
    public String month;
    public String day;
    public boolean isToday;
    public boolean isYesterday;

    /**
     * Collects the url of every media, image or video alike, never urlcover. Returns an empty list
     * when medias is null.
     */
    public List<String> getCoverList() {
        List<String> list = new ArrayList<>();
        if (medias != null) {
            for (Media media : medias) {
                list.add(media.url);
            }
        }
        return list;
    }

    /**
     * Looks only at the first media, so a post whose first media is an image is not a video post
     * here even when mediaType would report Video.
     */
    public boolean isVideoCircle() {
        return this.medias != null && !this.medias.isEmpty() && this.medias.get(0).type == 1;
    }

    public static List<ItemPersonalCircle> parseCircleList(List<ItemPersonalCircle> list, boolean isMine) {
        List<ItemPersonalCircle> resultList = new ArrayList<>();

        int newYear;
        int newMonth;
        int newDayOfMonth;

        // newYear, newMonth and newDayOfMonth start as today's date and afterwards hold the
        // previous post's date. The first post therefore gets a year header only when it is from
        // an earlier year.
        Calendar calendar = Calendar.getInstance();
        newYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        newMonth = calendar.get(Calendar.MONTH) + 1;
        newDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < list.size(); i++) {
            ItemPersonalCircle item = list.get(i);
            calendar.setTimeInMillis(item.createTime);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            if (year != newYear) {
                ItemPersonalCircle yearTile = new ItemPersonalCircle();
                // The title carries the item's own year.
                yearTile.year = year + "年";
                yearTile.viewHolderType = 0;
                resultList.add(yearTile);
            }
            // For the first post this compares with today, so when isMine is true, a first post
            // dated today is not marked first in its day.
            item.isFirstInDay = (year != newYear) || (month != newMonth) || (dayOfMonth != newDayOfMonth);
            if (!isMine) {
                if (i == 0) {
                    item.isFirstInDay = true;
                }
            }
            item.viewHolderType = 1;
            // Pads to two digits: month 3 becomes "03" plus the suffix, while month 11 stays "11".
            item.month = (month > 9 ? "" : "0") + month + "月";
            item.day = (dayOfMonth > 9 ? "" : "0") + dayOfMonth;
            newYear = year;
            newMonth = month;
            newDayOfMonth = dayOfMonth;

            // The last post never gets isLastInDay or isLastInYear set here, so those keep their
            // existing values, false on a new object.
            if ((i < list.size() - 1)) {
                ItemPersonalCircle nextItem = list.get(i + 1);
                calendar.setTimeInMillis(nextItem.createTime);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                item.isLastInDay = (year != newYear) || (month != newMonth) || (dayOfMonth != newDayOfMonth);
                item.isLastInYear = (year != newYear);
            }
            resultList.add(item);
            // Resets the calendar to now, because it was moved to this post's time and then the
            // next post's. newYear and its siblings now hold this post's date.
            calendar.setTime(new Date());
            if ((calendar.get(Calendar.YEAR) == newYear) && (calendar.get(Calendar.MONTH) + 1 == newMonth) && (calendar.get(Calendar.DAY_OF_MONTH) == newDayOfMonth)) {
                item.isToday = true;
            }
            // Stepping back a day through Calendar crosses month and year boundaries, so a post
            // from the last day of the previous month still counts as yesterday.
            calendar.add(Calendar.DATE, -1);
            if ((calendar.get(Calendar.YEAR) == newYear) && (calendar.get(Calendar.MONTH) + 1 == newMonth) && ((calendar.get(Calendar.DAY_OF_MONTH)) == newDayOfMonth)) {
                item.isYesterday = true;
            }
        }

        return resultList;
    }

}
