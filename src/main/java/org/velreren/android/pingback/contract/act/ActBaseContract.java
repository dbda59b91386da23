/*
 * Package-private base that gives the act contracts their blockStrategy, ceCode and huCode fields.
 */
package org.velreren.android.pingback.contract.act;

import org.velreren.android.pingback.contract.PingbackContract;

@Deprecated
abstract class ActBaseContract extends PingbackContract {
    protected String blockStrategy;
    protected String ceCode;
    protected String huCode;
}
