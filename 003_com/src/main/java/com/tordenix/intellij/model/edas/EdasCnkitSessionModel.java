/*
 * Holds a numeric code plus a nested Session carrying session id, user name, login mode and a long
 * login time; the classes only store values and compute nothing.
 */
package com.tordenix.intellij.model.edas;

public class EdasCnkitSessionModel {

    private int Code;
    private Session Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public Session getData() {
        return Data;
    }

    public void setData(Session data) {
        Data = data;
    }

    /**
     * Static nested class, so it can be created without an outer instance. The login-time
     * accessors keep the field's leading underscore, giving get_loginTime rather than a bean-style
     * name.
     */
    public static class Session {
        private String SessionId;
        private String UserName;
        private String LoginMode;
        private long _loginTime;

        public long get_loginTime() {
            return _loginTime;
        }

        public void set_loginTime(long _loginTime) {
            this._loginTime = _loginTime;
        }

        public String getSessionId() {
            return SessionId;
        }

        public void setSessionId(String sessionId) {
            SessionId = sessionId;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

        public String getLoginMode() {
            return LoginMode;
        }

        public void setLoginMode(String loginMode) {
            LoginMode = loginMode;
        }
    }
}
