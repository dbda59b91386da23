/*
 * Gson-mapped base for timeline entries, holding an internal id and order plus start and end;
 * unless JSON sets them, start is 0 and the rest are -1.
 */
package app.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimelineItem {

    @SerializedName("internal_id")
    public int internalId = -1;

    @SerializedName("internal_order")
    public int internalOrder = -1;

    @SerializedName("timeline_start")
    public int timelineStart = 0;

    @SerializedName("timeline_end")
    public int timelineEnd = -1;

    @Expose(deserialize = false, serialize = false)
    @Deprecated
    public Object legacyData = null;
}
