package org.selralio.azahar.services;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.lang.LanguageBundle;

/**
 * Represents the context of a service inside Azahar. Each service is started with an
 * implementation of this interface that provides access to other services and important internal resources of Azahar like
 * the Manager.
 */
public interface IServiceContext {

  /**
   * Obtain a service provided by other modules in Azahar environment.
   * @param serviceId The service identification.
   * @return an instance of such service or null if there is no such service available.
   */
  Object getService(String serviceId);

  /**
   * Offer the context to remove a service previously obtained using the context.
   * @param service The service obtained with a previous call to getService.
   */
  void ungetService(Object service);

  /**
   * Obtain the Manager used by Azahar.
   * @return the manager for access to Azahar internal services.
   */
  Manager getManager();

  /**
   * Obtain the native handle associated with this application. This info can be used for native calls.
   * @return the native handle.
   */
  int getNativeHandle();

  /**
   * Obtain the language bundle in use.
   */
  LanguageBundle getLanguageBundle();
}
