package account.model;

/**
 * Both counts start at zero and have no setters. Only the label comes from the caller.
 */
public class ProgressEntry {
    private String label;
    private int total = 0;
    private int done = 0;

    public ProgressEntry(String label) {
        this.label = label;
    }

    public int getTotal() {
        return total;
    }

    public int getDone() {
        return done;
    }

    public String getLabel() {
        return label;
    }
}
