package com.dravetix.position.data.bean;

import java.io.Serializable;

/**
 * A programme slot; start_time and end_time are "HH:mm:ss".
 */
public class ProgramBean implements Serializable {

    private String start_time;
    private String end_time;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
