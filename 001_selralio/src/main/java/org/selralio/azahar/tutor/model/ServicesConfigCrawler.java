package org.selralio.azahar.tutor.model;

import org.selralio.azahar.core.picto.Picto;

/**
 * Clase que se utilizara para la configuracion de los pictogramas asociados a
 * los servicios.
 */
public class ServicesConfigCrawler {
    private final ServicesModel servicesModel;

    /**
     * Constructor.
     * @param servicesModel el modelo de servicios.
     */
    public ServicesConfigCrawler(ServicesModel servicesModel) {
        this.servicesModel = servicesModel;
    }

    /**
     * Indica si un pictograma esta en uso o no.
     * @param picto el pictograma a comprobar.
     * @return true si esta en uso, false en caso contrario.
     */
    public boolean isPictoUsed(Picto picto) {
        boolean used = false;

        String[] services = servicesModel.getServices();
        // Stops at the first service using the picto.
        for (int i = 0; !used && i < services.length; i++) {
            used = isServiceUsingPicto(services[i], picto);
        }

        return used;
    }

    /**
     * Devuelve el numero de veces que se usa un pictograma en los ajustes.
     * @param picto el pictograma
     * @return el numero de veces utilizado.
     */
    public int getPictoUses(Picto picto) {
        // Counts services, not slots: a service whose accept and cancel pictos are both this one
        // counts once.
        int uses = 0;

        String[] services = servicesModel.getServices();
        for (int i = 0; i < services.length; i++) {
            if(isServiceUsingPicto(services[i], picto))
                uses++;
        }

        return uses;
    }

    private boolean isServiceUsingPicto(String service, Picto picto) {
        // Compares by name. A null picto throws NullPointerException; a null stored name never
        // matches.
        if(picto.getName().equals(servicesModel.getPictoAccept(service)) ||
           picto.getName().equals(servicesModel.getPictoCancel(service))) {
            return true;
        }
        else {
            return false;
        }
    }
}
