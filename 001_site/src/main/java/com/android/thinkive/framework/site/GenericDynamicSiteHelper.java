/*
 * Refreshes server address settings from a dynamic site service. getDynamicSiteInfo first applies
 * the site list cached in SharedPreferences by the previous successful request. It then requests a
 * fresh list over HTTP and only stores the response for the next call. Applying a list parses the
 * JSON into a GenericSiteBean, replaces the value list of each matching AddressConfigBean in
 * ConfigManager, and picks a random priority address from it.
 */
package com.android.thinkive.framework.site;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericDynamicSiteHelper {

    /**
     * The volatile field, together with the double-checked lock in getInstance, lets other threads
     * see a fully constructed instance.
     */
    private volatile static GenericDynamicSiteHelper sInstance;

    /**
     * The same key names the service's address config in ConfigManager and serves as the request's
     * URL name.
     */
    private static String BACKUP_DYNAMIC_SERVER = "BACKUP_DYNAMIC_SERVER";
    /**
     * Stays null until setParam is called or getDynamicSiteInfo fills in the defaults.
     */
    private HashMap<String, String> mParam;
    private Context mContext;
    private SharedPreferences mSpref;
    /**
     * Replaced by each call to parseContent and read by replaceSite.
     */
    private GenericSiteBean mSiteBean;

    private GenericDynamicSiteHelper() {

    }

    /**
     * Needs mSpref, which only getDynamicSiteInfo assigns, so it must run after that assignment.
     * An empty cache, as on first launch, leaves every address config untouched.
     */
    private void initData() {
        String jsonData = mSpref.getString("site_info", "");
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                parseContent(jsonObject);
                replaceSite();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static GenericDynamicSiteHelper getInstance() {
        if (null == sInstance) {
            synchronized (GenericDynamicSiteHelper.class) {
                if (null == sInstance) {
                    sInstance = new GenericDynamicSiteHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * The map is kept as given and replaces the defaults completely, because getDynamicSiteInfo
     * adds defaults only when mParam is null. It must therefore be called before
     * getDynamicSiteInfo.
     */
    public void setParam(HashMap<String, String> mParam) {
        this.mParam = mParam;
    }

    public void getDynamicSiteInfo() {
        mContext = ThinkiveInitializer.getInstance().getContext();
        mSpref = mContext.getSharedPreferences("generic_quotation_site", Context.MODE_PRIVATE);

        if(mParam == null) {
            mParam = new HashMap<>();
            mParam.put("funcNo", "1108002");
            mParam.put("soft_no", mContext.getPackageName());
        }

        // apply the site list cached by the previous request before fetching a new one
        initData();

        // When this config is missing, the cached sites have already been applied but no refresh
        // is requested.
        AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(BACKUP_DYNAMIC_SERVER);
        if (addressConfigBean == null) {
            Log.i("没有配置动态站点地址！！！");
            return;
        }

        RequestBean requestBean = new RequestBean();
        requestBean.setUrlName(BACKUP_DYNAMIC_SERVER);
        requestBean.setParam(mParam);
        requestBean.setProtocolType(ProtocolType.HTTP);

        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
                    Log.d("1108002 request response content = null!");
                    return;
                }

                Log.d("funcNo 1108002 response content = " + jsonObject.toString());
                // commit writes synchronously. The stored JSON is parsed only by initData on a
                // later getDynamicSiteInfo call, so a new list takes effect one call late.
                mSpref.edit().putString("site_info", jsonObject.toString()).commit();
            }

            @Override
            public void onErrorResponse(Exception error) {
                error.printStackTrace();
            }
        });
    }

    private void parseContent(JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
            Log.d("902102 request response content = null!");
            return;
        }
        // Each parse starts from a fresh bean, so nothing from an earlier list carries over.
        mSiteBean = new GenericSiteBean();

        String error_no = jsonObject.optString("error_no");
        mSiteBean.setError_no(error_no);

        String error_info = jsonObject.optString("error_info");
        mSiteBean.setError_info(error_info);

        JSONArray array = jsonObject.optJSONArray("dsName");

        // A missing dsName array yields an empty name list rather than null.
        if (array == null) array = new JSONArray();

        ArrayList<String> dsNamelist = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            dsNamelist.add(array.optString(i));
        }

        mSiteBean.setDsName(dsNamelist);

        JSONArray resultsArray = jsonObject.optJSONArray("results");
        // Without a results array, the method returns before setResults, so the new bean has no
        // site list from this response.
        if (resultsArray == null) return;

        ArrayList<GenericSiteBean.DynamicSite> sitelist = new ArrayList<>();

        for (int i = 0; i < resultsArray.length(); i++) {
            JSONObject tmp = resultsArray.optJSONObject(i);

            GenericSiteBean.DynamicSite dynamicSite = new GenericSiteBean.DynamicSite();

            dynamicSite.setAddress_key(tmp.optString("address_key"));
            dynamicSite.setAddress_value(tmp.optString("address_value"));
            dynamicSite.setCommunication_protocol(tmp.optString("communication_protocol"));

            sitelist.add(dynamicSite);
        }

        mSiteBean.setResults(sitelist);
    }

    private void replaceSite() {
        ArrayList<GenericSiteBean.DynamicSite> sitesList = mSiteBean.getResults();
        // Keys that ConfigManager does not know are skipped, so the service can only change
        // addresses that are already configured.
        if (sitesList == null) return;

        for (GenericSiteBean.DynamicSite dynamicSite : sitesList) {
            AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(dynamicSite.getAddress_key());
            if (addressConfigBean != null) {
                ArrayList<String> addressValueList = getAddressList(dynamicSite.getAddress_value());
                addressConfigBean.setValue(addressValueList);
                setPrioritySite(addressConfigBean);
            }
        }
    }

    // addresses are separated by '|'
    private ArrayList<String> getAddressList(String value) {
        // The bar is escaped because split takes a regex. For example, "a|b|c" gives [a, b, c].
        // Trailing empty entries are dropped, so "a|b|" gives [a, b].
        String[] address_values = value.split("\\|");
        ArrayList<String> addressValueList = new ArrayList<String>();
        for (int i = 0; i < address_values.length; i++) {
            addressValueList.add(address_values[i]);
        }
        return addressValueList;
    }

    // picks a random address as the preferred one
    private void setPrioritySite(AddressConfigBean addressConfigBean) {
        // The index comes from RandomUtil, bounded by the list size. The full list stays in value
        // and only the chosen entry becomes the priority value.
        int index = RandomUtil.getRandom(addressConfigBean.getValue().size());
        addressConfigBean.setPriorityValue(addressConfigBean.getValue().get(index));
    }
}
