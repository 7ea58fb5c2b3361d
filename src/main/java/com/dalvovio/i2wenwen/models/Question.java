/*
 * Wraps a Content object through a getter and setter. The field stays null until setContent is
 * called.
 */
package com.dalvovio.i2wenwen.models;

public class Question {
    private Content content;
    private Parms parms;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
