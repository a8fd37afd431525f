/*
 * Immutable pairing of a service class name with its Config, registered on an AppLayout as a
 * required service. Null values are stored as given.
 */
package org.selralio.azahar.tutor.model.layout;

import org.selralio.azahar.core.config.Config;

public class ServiceDependency {
    private final String serviceClass;
    private final Config serviceConfig;

    public ServiceDependency(String serviceClass, Config serviceConfig) {
        this.serviceClass = serviceClass;
        this.serviceConfig = serviceConfig;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public Config getServiceConfig() {
        return serviceConfig;
    }
}
