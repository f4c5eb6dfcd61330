package net.zendevel.api;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zendevel.api.model.DeathContext;

/**
 * Registry central para providers de mensagem de morte.
 */
public final class DeathAnnouncerAPI {

    /**
     * Copy-on-write lets call() iterate without locking while providers are registered from other
     * threads.
     */
    private static final List<DeathMessageProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    private DeathAnnouncerAPI() {
    }

    /**
     * Registra um provider de mensagem de morte.
     * Providers com prioridade maior são consultados primeiro.
     *
     * @param provider o provider a ser registrado
     */
    public static void registerProvider(DeathMessageProvider provider) {
        // The list is re-sorted after every add, so iteration order always follows priority. With
        // equal priorities, the earlier registrant stays first, because List.sort is stable. The
        // add and the sort are two separate steps with no lock held between them.
        PROVIDERS.add(provider);
        PROVIDERS.sort(Comparator.comparing(DeathMessageProvider::getPriority).reversed());
    }

    /**
     * Remove um provider previamente registrado.
     *
     * @param provider o provider a ser removido
     */
    public static void unregisterProvider(DeathMessageProvider provider) {
        // If the provider is not registered, this does nothing.
        PROVIDERS.remove(provider);
    }

    /**
     * Percorre todos os providers registrados na ordem de prioridade (maior primeiro).
     * O primeiro que retornar um resultado não-nulo define a mensagem de morte.
     *
     * @param context contexto do evento de morte
     * @return a {@link DeathMessageResult} do primeiro provider que aceitar, ou {@code null} se nenhum aceitar
     */
    public static DeathMessageResult call(DeathContext context) {
        // A provider that throws stops the loop, and its exception reaches the caller.
        for (DeathMessageProvider provider : PROVIDERS) {
            DeathMessageResult result = provider.provide(context);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
