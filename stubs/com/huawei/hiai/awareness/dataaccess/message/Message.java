package com.huawei.hiai.awareness.dataaccess.message;

/**
 * Stand-in for the HiAI awareness SDK's message: a session and its content.
 */
public class Message {
    private Session mSession;

    private Content mContent;

    public Session getSession() {
        return mSession;
    }

    public void setSession(Session session) {
        mSession = session;
    }

    public Content getContent() {
        return mContent;
    }

    public void setContent(Content content) {
        mContent = content;
    }
}
