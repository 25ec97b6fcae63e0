/*
 * Looks up a user's bind data through BindQueryApi and hands the result to the MarvelousCallback
 * given at construction. A loading flag allows only one lookup at a time, and the Single's result
 * arrives on the main thread. A server reply is split on isSuccess(), while transport errors
 * become onUserDataFailed calls.
 */
package app.account.presenter;

import app.account.remote.BindQueryApi;
import app.callback.MarvelousCallback;

import com.velberia.xgoversea.android.network.base.ErrorResponse;
import com.velberia.xgoversea.android.network.entity.migrate.MarvelousUserData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MarvelousUserPresenter {

    private BindQueryApi api;
    private MarvelousCallback view;
    private CompositeDisposable disposables;
    /**
     * True from the moment a request starts until its Single succeeds or fails. It is read and
     * reset on the main thread, because results are observed there.
     */
    private boolean loading = false;

    public MarvelousUserPresenter(MarvelousCallback callback) {
        this.view = callback;
        this.api = new BindQueryApi();
        this.disposables = new CompositeDisposable();
    }

    /**
     * Calls made while a lookup is in flight return at once and get no callback, so a second tap
     * while one lookup is running is simply dropped.
     */
    public void requestMarvelousUser(String account, String accountType, String sign) {
        //检查是否正在排队中
        if (loading) {
            return;
        }
        loading = true;
        api.queryMarvelousBind(account, accountType, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MarvelousUserData>() {
                    @Override
                    public void onSuccess (MarvelousUserData response) {
                        // Reset before the view check so that a presenter with a null callback can
                        // still start new requests.
                        loading = false;
                        if (view == null) {
                            return;
                        }
                        if (response.isSuccess()) {
                            view.onUserDataLoaded(response);
                        } else {
                            view.onUserDataFailed(response.code, response.msg);
                        }
                    }

                    @Override
                    public void onError (Throwable e) {
                        loading = false;
                        if (view == null) {
                            return;
                        }
                        // ErrorResponse supplies its own code and message. Any other throwable is
                        // reported with code 500 and e.getMessage(), which may be null.
                        if (e instanceof ErrorResponse) {
                            ErrorResponse errorResponse = (ErrorResponse) e;
                            view.onUserDataFailed(errorResponse.code, errorResponse.message);
                        } else {
                            view.onUserDataFailed(500, e.getMessage());
                        }
                    }

                    @Override
                    public void onSubscribe (Disposable d) {
                        // The subscription is kept in this presenter's own CompositeDisposable,
                        // separate from AccountPresenter's.
                        disposables.add(d);
                    }
                });
    }
}
