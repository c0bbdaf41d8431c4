package com.qh.model;

/**
 * A search keyword of the mall.
 */
public class Hot_word {
    /**
     * Only text is mapped from the reply.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
