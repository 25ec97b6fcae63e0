package com.velberia.xgoversea.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestSupport {

    @Test
    public void initFetchesConfigAndReportsSuccess() {
        initSdk();
        assertEquals("[success]", initEvents.toString());
        assertTrue(XGOverseaSDK.getInstance().isInitSuccess());
    }
}
