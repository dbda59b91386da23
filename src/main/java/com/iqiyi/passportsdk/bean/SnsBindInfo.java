package com.iqiyi.passportsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One third-party account the user can bind (snsType 29 WeChat, 4 QQ): whether it is bound and
 * the bound account's nickname. bindInfoList holds the last list the server sent.
 */
public class SnsBindInfo {
    public static List<SnsBindInfo> bindInfoList = new ArrayList<>();

    public int snsType;
    public boolean isBind;
    public String nickname;

    /**
     * Records a bind (true) or unbind (false) of the given type in bindInfoList.
     */
    public static void update(int snsType, boolean isBind) {
        for (SnsBindInfo info : bindInfoList) {
            if (info.snsType == snsType) {
                info.isBind = isBind;
            }
        }
    }
}
