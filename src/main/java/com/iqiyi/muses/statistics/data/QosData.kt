/*
 * Wraps a QoS JSON object. Equality and hash both delegate to that object, so the two stay
 * consistent.
 */
package com.iqiyi.muses.statistics.data

import org.json.JSONObject

class MusesQosData(val json: JSONObject) : StatsRecord() {

    override fun equals(other: Any?): Boolean {
        return this === other || (other is MusesQosData && json == other.json)
    }

    override fun hashCode(): Int {
        return json.hashCode()
    }

    override fun toString(): String {
        return "MusesQosData(json=$json)"
    }



}
