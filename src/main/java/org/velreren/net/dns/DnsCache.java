package org.velreren.net.dns;

import org.velreren.net.dns.resolver.DnsRecord;

/**
 * Dns 缓存
 */
public interface DnsCache {

    /**
     * 添加一项
     *
     * @param key    Dns组网标识信息
     * @param host   域名
     * @param record Dns信息
     */
    void put(String key, String host, DnsRecord record);

    /**
     * 获取一项
     *
     * @param key         Dns组网标识信息
     * @param host        域名
     * @param ignoreState 是否保留过期的结果
     * @return 查询结果
     */
    DnsRecord get(String key, String host, boolean ignoreState);

    /**
     * 清空 Dns 缓存
     */
    void flush();
}
