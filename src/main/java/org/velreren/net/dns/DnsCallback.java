package org.velreren.net.dns;

import org.velreren.net.dns.resolver.DnsRecord;

/**
 * DNS 解析回调
 */
public interface DnsCallback {

    /**
     * 对域名解析失败
     *
     * @param domain 解析域名
     */
    void onFailed(String domain);

    /**
     * 对域名解析成功
     *
     * @param domain 解析域名
     * @param record 解析结果
     */
    void onSuccess(String domain, DnsRecord record);

}
