/*
 * Package-private contract for registering and unregistering beans under string object names.
 */
package net.zendevel.libs.mongodb.management;

interface MBeanServer {
    void unregisterMBean(String objectName);
    void registerMBean(Object bean, String objectName);
}
