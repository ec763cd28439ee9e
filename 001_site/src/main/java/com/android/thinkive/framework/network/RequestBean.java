/*
 * Describes one request for NetWorkService: the config name whose address to use, the parameters
 * to send and a protocol type.
 */
package com.android.thinkive.framework.network;

import java.util.HashMap;

public class RequestBean {

    /**
     * Must match a name in ConfigManager, or the request fails with an IOException.
     */
    private String mUrlName;
    private HashMap<String, String> mParam;
    private ProtocolType mProtocolType;

    public String getUrlName() {
        return mUrlName;
    }

    public void setUrlName(String urlName) {
        mUrlName = urlName;
    }

    public HashMap<String, String> getParam() {
        return mParam;
    }

    public void setParam(HashMap<String, String> param) {
        mParam = param;
    }

    public void setProtocolType(ProtocolType protocolType) {
        mProtocolType = protocolType;
    }
}
