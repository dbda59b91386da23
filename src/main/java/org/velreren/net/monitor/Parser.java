package org.velreren.net.monitor;

import java.util.HashMap;
import java.util.List;

/**
 * Receives a request's performance records (one map per attempt, one for the whole request)
 * after its result was delivered.
 */
public interface Parser {
    void report(List<HashMap<String, Object>> performance);
}
