/*
 * Adds the React Native layer's dynamic super properties to outgoing analytics events through the
 * SDK's property plugin hook. Only the dynamic step adds data, at low priority. It applies only to
 * track, ID bind, signup and ID unbind events.
 */
package com.sensorsdata.analytics.property;

import com.sensorsdata.analytics.RNAgent;
import com.sensorsdata.analytics.android.sdk.internal.beans.EventType;
import com.sensorsdata.analytics.android.sdk.plugin.property.SAPropertyPlugin;
import com.sensorsdata.analytics.android.sdk.plugin.property.SAPropertyPluginPriority;

import java.util.Map;
import java.util.Set;

public class RNDynamicPropertyPlugin extends SAPropertyPlugin {

    /**
     * 属性添加的优先级
     *
     * @return 优先级
     */
    @Override
    public SAPropertyPluginPriority priority() {
        return SAPropertyPluginPriority.LOW;
    }

    /**
     * 添加事件属性
     *
     * @param properties 事件触发时的属性
     */
    @Override
    public void appendProperties(Map<String, Object> properties) {

    }

    /**
     * 添加动态添加的属性
     *
     * @param properties 事件触发时的属性
     */
    @Override
    public void appendDynamicProperties(Map<String, Object> properties) {
        // Both maps are checked, so a null target or a null or empty source leaves the event
        // unchanged. putAll overwrites any event property that has the same key.
        if (properties != null) {
            Map<String, Object> dynamicProperties = RNAgent.getDynamicSuperProperties();
            if (dynamicProperties != null && !dynamicProperties.isEmpty()) {
                properties.putAll(dynamicProperties);
            }
        }
    }

    /**
     * 配置添加哪些事件的属性
     *
     * @param eventTypeList 类型列表
     */
    @Override
    public void eventTypeFilter(Set<EventType> eventTypeList) {
        // Adds to the set the SDK passes in; other event types get no dynamic properties from this
        // plugin.
        eventTypeList.add(EventType.TRACK);
        eventTypeList.add(EventType.TRACK_ID_BIND);
        eventTypeList.add(EventType.TRACK_SIGNUP);
        eventTypeList.add(EventType.TRACK_ID_UNBIND);
    }
}
