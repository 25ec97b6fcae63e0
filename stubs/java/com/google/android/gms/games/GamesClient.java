// Stand-in for Play Games' GamesClient: keeps the view popups would be attached to.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    View viewForPopups;

    GamesClient() {
    }

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
