package org.selralio.azahar.services.sms;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.services.notifications.INotificatorService;

/**
 * Define los servicios de envío y recepción de mensajes de texto.
 *
 */
public interface ISmsService extends INotificatorService {

  /**
   * Devuelve la base de datos de mensajes de texto recibidos.
   *
   * @return La base de datos de mensajes recibidos.
   */
  SmsDB getSmsDb();

  /**
   * Devuelve el último mensaje recibido.
   *
   * @return El último mensaje.
   */
  SmsStored getIncomingSms();

  /**
   * Envía un mensaje
   *
   * @param contact El destinatario.
   * @param sms     El mensaje a enviar.
   */
  void send(Contact2 contact, Sms sms);

  /**
   * Envía un mensaje.
   *
   * @param contact El destinatario.
   * @param sms     El mensaje.
   */
  void send(Contact2 contact, String sms);

}
