package vn.com.quadeno.drageventbutton;

/**
 * One button of the ExpandableSelector: its image, the remote images the server named, and
 * whether it is the toggle (first) button or shows a red dot.
 */
public class ExpandableItem {
    int backgroundId;
    String urlImage, urlImageReddot;
    boolean first, reddot;

    public ExpandableItem(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public void setUrlImageReddot(String urlImageReddot) {
        this.urlImageReddot = urlImageReddot;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setReddot(boolean reddot) {
        this.reddot = reddot;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }
}
