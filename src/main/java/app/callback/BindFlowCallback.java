/*
 * Lets BindManager tell its host how a bind ended and which account is active.
 */
package app.callback;

import account.AccountInfo;

public interface BindFlowCallback {

    void onAccountLoaded(AccountInfo user);

    void onCancelled();

    void onAccountSwitched(AccountInfo user);

    void onBindError(int code, String message);
}
