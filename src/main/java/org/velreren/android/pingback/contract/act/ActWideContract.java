/*
 * Adds the pageType, rpage, block, rseat, position and rCode fields that ActRseatContract sends
 * and clears.
 */
package org.velreren.android.pingback.contract.act;

@Deprecated
public abstract class ActWideContract extends ActBaseContract {
    protected String pageType;
    protected String rpage;
    protected String block;
    protected String rseat;
    protected String position;
    protected String rCode;
}
