package com.qh.model;

/**
 * A moment with its content, a JSON array of text and image parts.
 */
public class WriteWithBLOBs extends Write {
    /**
     * Held as unparsed JSON text. This class does not split it into parts.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
