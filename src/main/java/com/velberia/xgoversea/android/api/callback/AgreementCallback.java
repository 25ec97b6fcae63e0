/*
 * Two-outcome callback reporting whether the user accepted the agreement shown.
 */
package com.velberia.xgoversea.android.api.callback;

public interface AgreementCallback {

    public void agree();

    public void disagree();
}
