package org.velreren.android.pingback.filter;

import org.velreren.android.pingback.Pingback;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface PingbackPredicate {

    /**
     * 判断Pingback对象是否满足条件
     *
     * @param pingback Pingback针对对象
     * @return true: 满足；false: 不满足
     */
    boolean test(Pingback pingback);
}
