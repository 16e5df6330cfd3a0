package com.aldatix.supercalc;

/**
 * List item for the calculator list.
 */
public class CalcListItem {

    /**
     * The icon is a drawable resource ID. The title and subtitle are shown as they are, and the
     * subtitle is shrunk to fit its row.
     */
    private int     iconResource;
    private String  title;
    private String  subtitle;
    /**
     * Picks the row background colour in CalcListAdapter.
     */
    private boolean selected;

    public CalcListItem() {
        super();
    }

    /**
     * Gets icon resource.
     * @return icon resource
     */
    public int getIconResource() {
        return iconResource;
    }

    /**
     * Sets icon resource.
     * @param resourceId icon resource
     */
    public void setIconResource(int resourceId) {
        this.iconResource = resourceId;
    }

    /**
     * Gets title.
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets title.
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets selected indicator.
     * @param selected selected flag
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Gets subtitle.
     * @return subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets subtitle.
     * @param subtitle subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Gets selected flag.
     * @return selected flag
     */
    public boolean isSelected() {
        return selected;
    }
}

//End of file.
