/*
 * Lets a type produce its own JSON text form.
 */
package net.zendevel.libs.json;

public interface JSONAware {
    String toJSONString();
}
