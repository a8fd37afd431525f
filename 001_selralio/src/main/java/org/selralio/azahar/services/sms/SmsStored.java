/*
 * Holds one received message as a sender ID and its text. Every constructor goes through the
 * package setters, which require both to be non-null. The Contact2 constructor takes the sender
 * from the contact's ID and rejects a null contact or text with a message naming both values.
 */
package org.selralio.azahar.services.sms;

import org.selralio.azahar.core.contacts.Contact2;

/**
 * Representa a un mensaje de texto recibido.
 *
 */
public class SmsStored {

  /* --------------------------------------------------------------------------
   * Atributos de instancia
   * -------------------------------------------------------------------------- */

  private String sender;
  private String text;

  /* --------------------------------------------------------------------------
   * Constructores
   * -------------------------------------------------------------------------- */

  public SmsStored(String sender, String text) {
    setSender(sender);
    setText(text);
  }

  /**
   * Checks both arguments here, before setSender, so that a null contact fails with an
   * IllegalArgumentException and not a NullPointerException from getID.
   */
  public SmsStored(Contact2 contact, String text) {
    if (contact != null && text != null) {
      setSender(contact.getID());
      setText(text);
    } else {
      throw new IllegalArgumentException(
        new StringBuffer("contact='")
          .append(contact).append("', text='")
          .append(text).append("'").toString());
    }
  }

  /* --------------------------------------------------------------------------
   * Métodos públicos
   * -------------------------------------------------------------------------- */

  public String getSender() {
    return sender;
  }

  public String getText() {
    return text;
  }

  public String toString() {
    // Joins sender and text with ";;": sender "7" and text "a;;b" give "7;;a;;b".
    StringBuffer sb = new StringBuffer(sender.length() + text.length() + 1);
    sb.append(sender).append(";;").append(text);
    return sb.toString();
  }

  /* --------------------------------------------------------------------------
   * Métodos de paquete
   * -------------------------------------------------------------------------- */

  void setSender(String sender) {
    if (sender == null)
      throw new IllegalArgumentException("sender cannot be null.");
    this.sender = sender;
  }

  void setText(String text) {
    if (text == null)
      throw new IllegalArgumentException("text cannot be null.");
    this.text = text;
  }

}
