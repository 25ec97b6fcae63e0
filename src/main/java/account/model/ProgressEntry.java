package account.model;

/**
 * Width and height start at zero and have no setters. Only the passport id comes from the caller.
 */
public class ProgressEntry {
    private String passportId;
    private int width = 0;
    private int height = 0;

    public ProgressEntry(String passportId) {
        this.passportId = passportId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPassportId() {
        return passportId;
    }
}
