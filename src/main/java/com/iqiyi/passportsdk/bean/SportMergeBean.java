package com.iqiyi.passportsdk.bean;

/**
 * What the merge of a sports account into this account carries between its steps: the merge
 * token and type, the login it continues (type, request type, service id, SMS code) and the phone
 * the server knows or the one the user typed.
 */
public class SportMergeBean {
    public String mergeConfirmToken;
    public int mergeConfirmType;
    public int loginType;
    public int requestType;
    public int serviceId;
    public String authCode;
    public String cellPhoneNum;
    public String areaCode;
    public String userEnterPhoneNum;
    public String userEnterAreaCode;
}
