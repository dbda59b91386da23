/*
 * Legacy contract base that adds blockStrategy, ceCode and huCode fields for subclasses to fill.
 */
package org.velreren.android.pingback.contract;

/**
 * <h2>通用pingback发送规范</h2>
 * {@link PingbackContract} 的基础上增加共有参数
 */
@Deprecated
public abstract class TripleFieldContract extends PingbackContract {

    protected String blockStrategy;
    protected String ceCode;
    protected String huCode;

}
