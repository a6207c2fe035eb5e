/*
 * Carries one ranked item's fields as plain getter and setter properties, and builds a readable
 * rank label from its top category title and its rank number. The only logic is in getRank;
 * everything else stores values as given.
 */
package com.dravetix.position.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class RankBean implements Serializable {

    private int id;
    private String title;
    private String cover;
    private String description;
    private int cms_category_id;
    private String content_type;
    private int channel_type;
    private int audience_count;
    private int top_category_id;
    private String top_category_title;
    /**
     * Rank within the top category. getRank treats 0 as having no rank.
     */
    private int top_category_play_w_rank;
    private int programs_count;
    private String liveshow_id;
    private String update_time;
    private int res_id;


    /**
     * Builds the label from the top category title, cut before its first "台", followed by the
     * rank. For example, "音乐台" with rank 3 gives "音乐类电台排名3".
     */
    public String getRank() {
        StringBuilder sb = new StringBuilder();
        // This local variable shadows the field of the same name, so the label uses the top
        // category title, not this item's own title.
        String title = getTop_category_title();
        if (title != null && title.contains("台")) {
            // Only the text before the first "台" is kept. A title that begins with "台" becomes
            // empty and falls through to the no-rank branch.
            title = title.substring(0, title.indexOf("台"));
        }
        // A null or empty title, or a rank of 0, produces the fixed text "暂无排名" instead.
        if (!TextUtils.isEmpty(title) && getTop_category_play_w_rank() != 0) {
            sb.append(title).append("类电台排名").append(getTop_category_play_w_rank());
        } else {
            sb.append("暂无排名");
        }
        return sb.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCms_category_id() {
        return cms_category_id;
    }

    public void setCms_category_id(int cms_category_id) {
        this.cms_category_id = cms_category_id;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public int getAudience_count() {
        return audience_count;
    }

    public void setAudience_count(int audience_count) {
        this.audience_count = audience_count;
    }

    public int getTop_category_id() {
        return top_category_id;
    }

    public void setTop_category_id(int top_category_id) {
        this.top_category_id = top_category_id;
    }

    public String getTop_category_title() {
        return top_category_title;
    }

    public void setTop_category_title(String top_category_title) {
        this.top_category_title = top_category_title;
    }

    public int getTop_category_play_w_rank() {
        return top_category_play_w_rank;
    }

    public void setTop_category_play_w_rank(int top_category_play_w_rank) {
        this.top_category_play_w_rank = top_category_play_w_rank;
    }

    public int getPrograms_count() {
        return programs_count;
    }

    public void setPrograms_count(int programs_count) {
        this.programs_count = programs_count;
    }

    public String getLiveshow_id() {
        return liveshow_id;
    }

    public void setLiveshow_id(String liveshow_id) {
        this.liveshow_id = liveshow_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getRes_id() {
        return res_id;
    }

    public void setRes_id(int res_id) {
        this.res_id = res_id;
    }
}
