/*
 * Protocol choices a RequestBean can carry; HTTP is the only constant.
 */
package com.android.thinkive.framework.network;

public enum ProtocolType {
    HTTP
}
