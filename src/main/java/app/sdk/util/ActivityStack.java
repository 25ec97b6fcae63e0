/*
 * Keeps a static, duplicate-free list of activities in the order they were pushed, so that
 * finishAll can close them all at once.
 */
package app.sdk.util;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityStack {
    private static ArrayList<Activity> activities = new ArrayList();

    public ActivityStack() {
    }

    public static void push(Activity a) {
        if (!activities.contains(a)) {
            activities.add(a);
        }

    }

    public static void remove(Activity a) {
        if (activities.contains(a)) {
            activities.remove(a);
        }

    }

    /**
     * Finishes from the last-pushed activity back to the first, then empties the list.
     */
    public static void finishAll() {
        for(int i = activities.size() - 1; i >= 0; --i) {
            activities.get(i).finish();
        }

        activities.clear();
    }
}
