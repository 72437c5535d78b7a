/*
 * Wraps a session id, serialized as SessionId, with equality based on that id.
 */
package com.nativex.monetization.data;

import com.google.gson.annotations.SerializedName;

public class Session {

    @SerializedName("SessionId")
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o || !(o instanceof Session)) {
            return false;
        }

        // Two sessions with null ids are equal; otherwise the ids are compared with String.equals.
        return null == getSessionId() ? null == ((Session) o).getSessionId()
                : sessionId.equals(((Session) o).getSessionId());
    }
}
