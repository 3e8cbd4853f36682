/*
 * Stand-in for JiaoZiVideoPlayer's JZDataSource (cn.jzvd, v7.0_preview API), which no registry
 * serves: the url (and title) a player was set up with.
 */
package cn.jzvd;

public class JZDataSource {

    private final Object url;
    private final String title;

    public JZDataSource(Object url, String title) {
        this.url = url;
        this.title = title;
    }

    public Object getCurrentUrl() {
        return url;
    }

    public boolean containsTheUrl(Object other) {
        return url == null ? other == null : url.equals(other);
    }
}
