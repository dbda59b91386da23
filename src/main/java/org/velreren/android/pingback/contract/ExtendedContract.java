/*
 * Legacy base giving QosContract its category and typeCode fields.
 */
package org.velreren.android.pingback.contract;

/**
 * <h2>旧版通用pingback发送规范</h2>
 */
@Deprecated
public abstract class ExtendedContract extends PingbackContract {
    protected String category;
    protected String typeCode;
}
