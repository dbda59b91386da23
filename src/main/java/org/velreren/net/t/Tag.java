/*
 * Accessors for a tag's dynamic and static parameters and keyed value lists.
 */
package org.velreren.net.t;

import java.util.List;

public interface Tag {
    String getDynamicParam();

    String getStaticParam();

    List<String> getValues(String key);

    List<String> getKeys();
}
