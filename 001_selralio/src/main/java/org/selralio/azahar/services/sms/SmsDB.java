/*
 * Keeps the received SMS list as a lazily created singleton that is loaded once from the
 * "SmsStored" XML config file and rewritten in full after every change. Each stored entry is an
 * "sms" section with "sender" and "text" values. add puts new messages first, delete removes by
 * the list's equality, and get returns an array copy; all three are synchronized on the instance.
 */
package org.selralio.azahar.services.sms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.Log;

/**
 * Base de datos de mensajes recibidos.
 *
 */
public class SmsDB {

  /* --------------------------------------------------------------------------
   * Atributos
   * -------------------------------------------------------------------------- */

  // nombre de fichero
  private static final String FILENAME = "SmsStored";

  // etiquetas
  private static final String ELE_SMS = "sms";
  private static final String ATT_SENDER = "sender";
  private static final String ATT_TEXT = "text";

  // instancia singleton
  private static SmsDB instance;

  // lista de sms
  private final List smss = new ArrayList();

  /* --------------------------------------------------------------------------
   * Constructores
   * -------------------------------------------------------------------------- */

  private SmsDB() {
    // Runs in the only constructor, so the file is read once per process, when getInstance first
    // creates the instance.
    readSmss();

  }

  /**
   * Devuelve la instancia de la base de datos de sms.
   */
  public static SmsDB getInstance() {
    if (instance == null)
      instance = new SmsDB();
    return instance;
  }

  public synchronized SmsStored[] get() {
    return (SmsStored[]) smss.toArray(new SmsStored[smss.size()]);
  }

  public synchronized void delete(SmsStored sms) {
    if (sms == null)
      throw new IllegalArgumentException("sms cannot be null");
    if (smss.remove(sms))
      save();
  }

  public synchronized void add(SmsStored sms) {
    if (sms == null)
      throw new IllegalArgumentException("sms cannot be null.");
    // SmsStored defines no equals, so this compares references, and a second object with the same
    // sender and text is still added. Inserting at 0 keeps the newest first: adding A then B gives
    // [B, A], which save writes in that order.
    if (!smss.contains(sms)) {
      smss.add(0, sms);
      save();
    }
  }

  private void readSmss() {
    Log.logInfo("Obteniendo sms guardados...");

    Config stored = XMLConfig.existsConfigFile(FILENAME) ? XMLConfig.load(FILENAME) : null;
    if (stored == null)
      return;
    Iterator it = stored.getSections(ELE_SMS).iterator();
    while (it.hasNext()) {
      Config sms = (Config) it.next();
      this.smss.add(
        new SmsStored(
          sms.getValue(ATT_SENDER),    // sender
          sms.getValue(ATT_TEXT)));  // text
    }
  }

  private synchronized void save() {
    Config root = new Config(FILENAME);
    Config cfg;
    SmsStored sms;
    Iterator it = this.smss.iterator();
    while (it.hasNext()) {
      cfg = new Config(ELE_SMS, root);
      sms = (SmsStored) it.next();
      cfg.setValue(ATT_SENDER, sms.getSender());
      cfg.setValue(ATT_TEXT, sms.getText());
    }
    XMLConfig.save(root, FILENAME);
  }


}
