package core.common.base.model;

/**
 * One banner page: its image, title and the page it opens.
 */
public class BannerItem {
    public String imageUrl;
    public String title;
    public int viewType;
    public String page;

    /**
     * Stores the arguments unchecked; null strings stay null.
     */
    public BannerItem(String imageUrl, String title, int viewType, String page) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.viewType = viewType;
        this.page = page;
    }
}
