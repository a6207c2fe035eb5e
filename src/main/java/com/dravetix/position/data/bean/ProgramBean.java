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

    public String getEnd_time() {
        return end_time;
    }
}
