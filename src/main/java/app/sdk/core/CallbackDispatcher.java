/*
 * Relays SDK results for init, login, logout, account change and the user agreement to callbacks
 * the game registers, through one lazily created shared instance. Init results are stored in
 * initState as well as passed on, so isInitSuccess can answer later even when no InitCallback was
 * set at the time. Login, logout and cancel results reach the game only if a LoginCallback is set;
 * otherwise they are only logged. setAgreementCallback must be called before agree or disagree,
 * since both call the stored callback directly.
 */
package app.sdk.core;

import app.sdk.util.ActivityStack;
import app.sdk.util.LogUtils;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;

import account.AccountInfo;

import com.velberia.xgoversea.android.api.callback.AgreementCallback;
import com.velberia.xgoversea.android.api.callback.InitCallback;
import com.velberia.xgoversea.android.api.callback.LoginCallback;
import com.velberia.xgoversea.android.api.entity.UserData;

public class CallbackDispatcher {

    /**
     * A null holder means no init result has arrived yet, which isInitSuccess keeps apart from a
     * recorded failure.
     */
    private class InitState {
        public boolean success;

        public InitState(boolean success) {
            this.success = success;
        }
    }

    private static CallbackDispatcher instance;
    private AgreementCallback agreementCallback;
    private InitCallback initCallback;
    private LoginCallback loginCallback;
    private InitState initState;

    private CallbackDispatcher() {
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test under the class lock stops two first callers from each building one.
     */
    public static CallbackDispatcher getInstance() {
        if (null == instance) {
            synchronized (CallbackDispatcher.class) {
                if (null == instance) {
                    instance = new CallbackDispatcher();
                }
            }
        }
        return instance;
    }

    public void notifyInitSuccess() {
        // The trace event is sent before the game callback runs, so it is recorded even if that
        // callback throws.
        TraceReporter.getInstance(SdkConfig.getInstance().getContext()).trackEventWithStatus("ksInit", ResultStatus.success);
        if (null != initCallback) {
            LogUtils.logInfo("Callback", "init success,begin to call game callback");
            initCallback.onInitSuccess();
        } else {
            LogUtils.logInfo("Callback", "init success, save init result");
        }
        // The result is recorded whether or not a callback was set, and success is forced to true
        // here because a holder left by an earlier failure would still read false.
        if (null == this.initState) {
            this.initState = new InitState(true);
        }
        this.initState.success = true;
    }

    public void notifyInitFailed() {
        TraceReporter.getInstance(SdkConfig.getInstance().getContext()).trackEventWithStatus("ksInit", ResultStatus.failure);
        if (null != initCallback) {
            LogUtils.logInfo("Callback", "init failure,begin to call game callback");
            initCallback.onInitFailed();
        } else {
            LogUtils.logInfo("Callback", "init failure, save init result");
        }
        if (null == initState) {
            this.initState = new InitState(false);
        } else {
            initState.success = false;
        }

    }

    /**
     * Every activity in ActivityStack is finished before the game hears of the login. userId and
     * token are copied into a new UserData, so userData must be non-null whenever a LoginCallback
     * is set.
     */
    public void notifyLoginSuccess(AccountInfo userData) {
        ActivityStack.finishAll();
        LogUtils.logDebug("Callback", "login success,begin to call game callback");
        if (null != this.loginCallback) {
            this.loginCallback.onLoginSuccess(new UserData(userData.userId,userData.token));
        }
    }

    public void notifyLoginFailed(int errorCode, String msg) {
        LogUtils.logDebug("Callback", "login failed,begin to call game callback");
        if (null != this.loginCallback) {
            this.loginCallback.onLoginFailed(errorCode, msg);
        }
    }

    /**
     * Reports the account just saved by an account switch to the game as a login.
     */
    public void notifyAccountChanged() {
        // The account must already be saved, because loadUserData reads storage; with nothing
        // saved the game gets "" for both userId and token.
        notifyLoginSuccess(SdkConfig.getInstance().loadUserData());
    }

    public void notifyLogoutSuccess() {
        LogUtils.logDebug("Callback", "logout success,begin to call game callback");
        if (null != this.loginCallback) {
            this.loginCallback.onLogoutFinish();
        }

    }

    /**
     * A stored init result is not replayed here, so a callback set after init has finished learns
     * of it only through isInitSuccess.
     */
    public void setInitCallback(InitCallback callback) {
        this.initCallback = callback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void notifyLoginCancel() {
        LogUtils.logDebug("Callback", "login cancel,begin to call game callback");
        if (null != this.loginCallback) {
            this.loginCallback.onLoginCancel();
        }
    }

    public void setAgreementCallback(AgreementCallback agreementCallback) {
        this.agreementCallback = agreementCallback;
    }

    public void agree() {
        agreementCallback.agree();
    }

    public void disagree() {
        agreementCallback.disagree();
    }

    /**
     * Returns false both before any init result and after a failure, and true only when the latest
     * result was a success.
     */
    public boolean isInitSuccess() {
        return null != initState && initState.success;
    }

}
