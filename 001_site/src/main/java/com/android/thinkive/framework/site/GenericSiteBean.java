/*
 * Plain holder for a dynamic-site answer: an error number and message, a dsName list and a results
 * list of DynamicSite entries. Each entry pairs an address key with an address value and a
 * protocol string. Field names carry underscores, matching JSON keys such as address_key and
 * error_no that appear in the stored answer.
 */
package com.android.thinkive.framework.site;

import java.util.ArrayList;

public class GenericSiteBean {

    private String error_no;
    private String error_info;
    private ArrayList<String> dsName;
    private ArrayList<DynamicSite> results;

    public void setError_no(String error_no) {
        this.error_no = error_no;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    public void setDsName(ArrayList<String> dsName) {
        this.dsName = dsName;
    }

    public ArrayList<DynamicSite> getResults() {
        return results;
    }

    public void setResults(ArrayList<DynamicSite> results) {
        this.results = results;
    }

    /**
     * One entry of results; only its key and value have getters.
     */
    public static class DynamicSite {

        private String address_key;
        private String address_value;
        private String communication_protocol;

        public String getAddress_key() {
            return address_key;
        }

        public void setAddress_key(String address_key) {
            this.address_key = address_key;
        }

        public String getAddress_value() {
            return address_value;
        }

        public void setAddress_value(String address_value) {
            this.address_value = address_value;
        }

        public void setCommunication_protocol(String communication_protocol) {
            this.communication_protocol = communication_protocol;
        }
    }
}
