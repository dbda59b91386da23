/*
 * Adds the pageType, rpage, block, position and itemList fields that ActBlockContract sends and
 * clears.
 */
package org.velreren.android.pingback.contract.act;

/**
 * <h2>页面区域相关pingback发送规范</h2>
 */
@Deprecated
public abstract class ActPageContract extends ActBaseContract {
    protected String pageType;
    protected String rpage;
    protected String block;
    protected String position;
    protected String itemList;
}
