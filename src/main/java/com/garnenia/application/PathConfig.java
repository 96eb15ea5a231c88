/*
 * Holds server base addresses as constants; the bigshot fragments build their request URLs by
 * appending query strings to HTTPURL.
 */
package com.garnenia.application;

/**
 * 设置网络请求 路径
 */
 public class PathConfig {
    public static final String NETURL="http://csw.expo-host.example/?m=app";
    public static final String TESTURL="http://www.caravan-portal.example";
    public static final String HTTPURL="http://www.caravan-portal.example/";
}
