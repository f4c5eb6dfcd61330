package net.zendevel.api;

import net.zendevel.api.model.DeathContext;

/**
 * Interface que deve ser implementada para fornecer mensagens de morte customizadas.
 *
 * <p>Use {@link DeathPriority} para controlar a ordem em relação a outros providers.
 * Retorne {@code null} para passar a vez ao próximo provider.</p>
 */
public interface DeathMessageProvider {

    /**
     * Chamado para fornecer a mensagem de uma morte.
     *
     * @param context dados do evento de morte
     * @return resultado customizado, ou {@code null} para não interferir
     */
    DeathMessageResult provide(DeathContext context);

    /**
     * Prioridade do provider. Providers com prioridade maior são consultados primeiro.
     * Padrão: {@link DeathPriority#NORMAL}.
     */
    default DeathPriority getPriority() {
        // Override this to run before or after providers that keep the default.
        return DeathPriority.NORMAL;
    }
}
