/*
 * Wraps the parsed ConfigData found under the config key of a base reply.
 */
package com.velberia.xgoversea.android.network.entity.oversea;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class ConfigResponse extends BaseResponse {

    public ConfigData config;

}
