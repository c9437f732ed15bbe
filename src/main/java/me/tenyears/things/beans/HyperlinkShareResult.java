/*
 * Wraps a single url string, which stays null until setUrl is called.
 */
package me.tenyears.things.beans;

public class HyperlinkShareResult {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
