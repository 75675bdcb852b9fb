/*
 * Mutable holder for a crop rectangle (left, top, width, height), an associated path string and an
 * optional group id, with plain getters and setters for each.
 */
package defaultpackage;

public class EffectInfo {

    /**
     * Boxed Long, so it can be null; the five-argument and no-argument constructors leave it null.
     */
    private Long groupId;
    private int cropLeft;
    private int cropTop;
    /**
     * Width and height are stored as given; nothing here checks that they are positive or fit any
     * image.
     */
    private int cropWidth;
    private int cropHeight;

    private String path;

    public EffectInfo(int cropLeft, int cropTop, int cropWidth, int cropHeight, String path) {
        this.cropLeft = cropLeft;
        this.cropTop = cropTop;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.path = path;
    }

    public EffectInfo(Long groupId, int cropLeft, int cropTop, int cropWidth, int cropHeight, String path) {
        this.groupId = groupId;
        this.cropLeft = cropLeft;
        this.cropTop = cropTop;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.path = path;
    }

    /**
     * Leaves all four crop values at 0 and both the path and the group id null until the setters
     * are called.
     */
    public EffectInfo() {
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public int getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public int getCropTop() {
        return cropTop;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
