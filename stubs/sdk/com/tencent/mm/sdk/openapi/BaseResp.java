// Stand-in for the WeChat SDK: the answer the WeChat app sends back to <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
    static final String KEY_TYPE = "_wxapi_command_type";
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;

    /**
     * 0 for an answer to any request other than sign-in.
     */
    public int getType() {
        return 0;
    }

    /**
     * Writes the answer into the extras of the intent that starts WXEntryActivity.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
    }
}
