/*
 * Carries a share result code, which TwitterShare maps to ShareCallback methods.
 */
package app.model;

public class ShareEvent {

    private int code;

    public ShareEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
