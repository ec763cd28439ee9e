/*
 * Holds one named address setting: the list of candidate addresses and an optional preferred one,
 * which NetWorkService uses before falling back to the first.
 */
package com.android.thinkive.framework.config;

import java.util.ArrayList;

public class AddressConfigBean {

    private ArrayList<String> mValue;
    private String mPriorityValue;

    public ArrayList<String> getValue() {
        return mValue;
    }

    public void setValue(ArrayList<String> value) {
        mValue = value;
    }

    public String getPriorityValue() {
        return mPriorityValue;
    }

    public void setPriorityValue(String priorityValue) {
        mPriorityValue = priorityValue;
    }
}
