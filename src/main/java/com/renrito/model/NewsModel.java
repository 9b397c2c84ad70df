/*
 * Carries one news item: its id, title, content, image address, a time string, three counters with
 * my-prefixed counterparts, isFav and isZan flags, and a publish timestamp. getFormatTime and
 * getDate render that timestamp through this instance's own SimpleDateFormat objects. The caller's
 * isChinese flag decides between English-locale patterns and Chinese patterns.
 */
package com.renrito.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsModel implements Serializable {

    private int newsId;
    private String time;
    private String title;
    private String content;
    private String imageURL;
    private String week;
    public boolean isFav; // 是否收藏
    public boolean isZan; // 是否点赞

    private int favorate;
    private int praise;
    private int feedback;

    private int myfavorate;
    private int mypraise;
    private int myfeedback;

    public int getFavorate() {
        return favorate;
    }

    public void setFavorate(int favorate) {
        this.favorate = favorate;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public int getMyfavorate() {
        return myfavorate;
    }

    public void setMyfavorate(int myfavorate) {
        this.myfavorate = myfavorate;
    }

    public int getMypraise() {
        return mypraise;
    }

    public void setMypraise(int mypraise) {
        this.mypraise = mypraise;
    }

    public int getMyfeedback() {
        return myfeedback;
    }

    public void setMyfeedback(int myfeedback) {
        this.myfeedback = myfeedback;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int id) {
        this.newsId = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    private String formatTime;
    private long publishDate;

    /**
     * The English patterns pin Locale.ENGLISH so month names stay English whatever the device
     * locale; the Chinese patterns below use the default locale.
     */
    private final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
            "d MMM, yyyy HH:mm", Locale.ENGLISH);

    private final SimpleDateFormat dateFormat2 = new SimpleDateFormat("d MMM",
            Locale.ENGLISH);
    /**
     * HH is the 24-hour field, so the a marker precedes an already 24-hour value, giving for
     * example 下午15:30 after replacement.
     */
    private final SimpleDateFormat dateFormat3 = new SimpleDateFormat(
            "yyyy年MM月dd日  aHH:mm");

    private final SimpleDateFormat dateFormat4 = new SimpleDateFormat("MM月dd日");

    public String getFormatTime(boolean isChinese) {
        if (isChinese) {
            // The replace calls only change anything when the default locale prints AM or PM; a
            // locale that prints other markers passes through unchanged.
            return dateFormat3.format(new Date(publishDate)).replace("AM", "上午").replace("PM", "下午");
        } else {
            return dateFormat1.format(new Date(publishDate));
        }

    }

    /**
     * Short form: day and abbreviated English month, or two-digit month and day with Chinese unit
     * characters; no year or time.
     */
    public String getDate(boolean isChinese) {
        if (isChinese) {
            return dateFormat4.format(new Date(publishDate)) ;
        } else {
            return dateFormat2.format(new Date(publishDate));
        }
    }

    public long getPublishDate() {
        return publishDate;
    }

    /**
     * Read as epoch milliseconds because both format methods wrap it in new Date; the default 0
     * formats as the epoch instant in the device time zone.
     */
    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

}
