package com.velreren.baselib.net;

/**
 * The order is not by speed (3G comes before 2G); the receiver only compares constants for
 * equality.
 */
public enum NetworkType {
    OFF, // 无网
    MOBILE_3G,//3G网络
    MOBILE_2G, //2G网络
    WIFI,//wifi网络
    OTHER,//其他网络
    MOBILE_4G,//4G
    MOBILE_5G
}
