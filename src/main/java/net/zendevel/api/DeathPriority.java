package net.zendevel.api;

/**
 * Prioridade de um {@link DeathMessageProvider} na fila de providers registrados
 * via {@link DeathAnnouncerAPI}.
 *
 * <p>Providers com prioridade maior são consultados primeiro.
 * O primeiro provider que retornar um resultado não-nulo é usado.</p>
 */
public enum DeathPriority {
    /**
     * Priority order comes from declaration order, through Comparator.comparing on the enum. LOW
     * is consulted last. Reordering these constants changes which provider wins.
     */
    LOW,
    NORMAL,
    HIGH,
    /**
     * HIGHEST is consulted first. Among providers that share it, the one registered earliest goes
     * first.
     */
    HIGHEST
}
