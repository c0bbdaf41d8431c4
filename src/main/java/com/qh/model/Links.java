package com.qh.model;

/**
 * A link to a stored file.
 */
public class Links {
    /**
     * Only shortUrl is mapped from the reply.
     */
    private String shortUrl;

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }
}
