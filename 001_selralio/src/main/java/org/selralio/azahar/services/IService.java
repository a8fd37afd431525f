package org.selralio.azahar.services;

import org.selralio.azahar.core.config.Config;

/**
 * Define the interface of any service. A service provides functionality to Azahar for one or more units.
 * <p>Azahar comes with a set of (basic) services, which may be substituted or augmented by other implementations or
 * additional services.</p>
 * <p>Examples of services are:</p>
 * <ul>
 * <li>The Notification service, that tells the unit to notify an event the user may be interested in.</li>
 * <li>The Alarms service, that tells the unit to notify the user an alarm (similar to the Notification service) with a
 * specific user interface.</li>
 * </ul>
 */
public interface IService {

  /**
   * Start the Service. 
   * @param serviceContext {@link IServiceContext} instance that represents the service context. 
   *                       Can be used to obtain other services or the manager.
   * @param config {@link Config} instance that represents the service settings,
   *               which contents is service dependent.
   * @throws Exception if any error occurs at startup.
   */
  void start(IServiceContext serviceContext, Config config) throws Exception;

  /**
   * Stop the Service. The service is responsible for disposing all resources.
   * @throws Exception if any error occurs while stopping.
   */
  void stop() throws Exception;

  /**
   * Get the name of the interface implemented by this service.
   */
  String getServiceInterface();
}
