/*
 * Creates the Map and List containers used for JSON objects and arrays.
 */
package net.zendevel.libs.json.parser;

import java.util.List;
import java.util.Map;

public interface ContainerFactory {
    Map createObjectContainer();
    List creatArrayContainer();
}
