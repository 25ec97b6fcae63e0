/*
 * Builds the bind lookup used by MarvelousUserPresenter as a Single, so the caller gets exactly
 * one result or one error.
 */
package app.account.remote;

import app.sdk.core.SdkConfig;

import com.velberia.xgoversea.android.network.RetrofitManager;
import com.velberia.xgoversea.android.network.entity.migrate.MarvelousUserData;

import io.reactivex.rxjava3.core.Single;

public class BindQueryApi {
    public Single<MarvelousUserData> queryMarvelousBind (String account, String accountType, String sign) {
        // The product id from SdkConfig is sent as the first argument, ahead of the device fields.
        String mac = SdkConfig.getInstance().getProductId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        return RetrofitManager.getInstance().marvelousGetBind(mac, deviceId, deviceInfo, sdkVersion, account, accountType, sign);
	}
}
