// Stand-in for the Paper API (org.bukkit.event.Event): base of the events the host fires.
package org.bukkit.event;

public abstract class Event {
}
