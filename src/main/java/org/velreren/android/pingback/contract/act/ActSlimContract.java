/*
 * Adds pageType, rpage and three slot fields, which ActSlotContract sends as t, rpage and s2 to
 * s4.
 */
package org.velreren.android.pingback.contract.act;

/**
 * 页面迷你块相关pingback发送
 */
@Deprecated
public abstract class ActSlimContract extends ActBaseContract {
    protected String pageType;
    protected String rpage;
    protected String secondSlot;
    protected String thirdSlot;
    protected String fourthSlot;

}
