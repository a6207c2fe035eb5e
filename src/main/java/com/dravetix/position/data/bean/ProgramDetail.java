/*
 * Holds the broadcasters of one program and joins their usernames into a single display string.
 */
package com.dravetix.position.data.bean;

import java.io.Serializable;
import java.util.List;

public class ProgramDetail implements Serializable {

    private List<Broadcaster> broadcasters;

    public List<Broadcaster> getBroadcasters() {
        return broadcasters;
    }

    public void setBroadcasters(List<Broadcaster> broadcasters) {
        this.broadcasters = broadcasters;
    }

    public String getPlayer() {
        StringBuilder sb = new StringBuilder();
        // Each username is appended, with a comma after every one but the last, so broadcasters
        // "a" and "b" give "a,b".
        for (int i = 0; i < broadcasters.size(); i++) {
            if (i == broadcasters.size() - 1)
                sb.append(broadcasters.get(i).getUsername());
            else {
                sb.append(broadcasters.get(i).getUsername());
                sb.append(",");
            }
        }
        // An empty list, or one whose usernames are all empty, yields the fallback text "未知".
        return sb.toString().isEmpty() ? "未知" : sb.toString();
    }
}
