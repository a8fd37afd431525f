package org.selralio.azahar.services.sms;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.util.Strings;

/**
 * Representa a un mensaje de texto sólo con Pictos.
 *
 */
public final class Sms {

  /* --------------------------------------------------------------------------
   * Atributos
   * -------------------------------------------------------------------------- */

  /** Base de pictos */
  private static final PictoBase pictobase = PictoBase.getInstance();

  private final Picto[] pictos;

  /* --------------------------------------------------------------------------
   * Constructores
   * -------------------------------------------------------------------------- */

  /**
   * Crea un SMS vinculados a un array de pictos.
   *
   * @param pictos La lista de Pictos del SMS.
   */
  public Sms(Picto[] pictos) {
    if (pictos == null || pictos.length == 0)
      throw new IllegalArgumentException("pictos is null or is empty.");

    // The array is copied so that later changes by the caller do not alter this message.
    this.pictos = new Picto[pictos.length];
    System.arraycopy(pictos, 0, this.pictos, 0, pictos.length);
  }

  /**
   * Crea un SMS vinculado a los pictos cargados con los nombres dados.
   *
   * @param pictonames Los nombres de los pictos.
   */
  public Sms(String[] pictonames) {
    if (pictonames == null || pictonames.length == 0)
      throw new IllegalArgumentException("pictonames is null or is empty");

    // Each name is looked up in the shared picto base and stored as returned. Any null entry is
    // reported by validate.
    pictos = new Picto[pictonames.length];
    for (int i = 0; i < pictos.length; i++)
      pictos[i] = pictobase.getPicto(pictonames[i]);
  }

  /**
   * Crea un SMS a partir de una cadena representando a un SMS.
   * El formato es "nombre1;;nombre2;;...;;nombreN".
   *
   * @param sms Un SMS
   * @return El Sms formado.
   */
  public static Sms parseSms(String sms) {
    // The format "a;;b;;c" gives three names. If the split yields no names, the constructor throws
    // IllegalArgumentException.
    String[] pictonames = Strings.split(sms, ";;");
    Sms sms2 = new Sms(pictonames);
    return sms2;
  }

  /**
   * Verifica el SMS.
   *
   * @return true si el SMS es correcto, en caso contrario false.
   */
  public boolean validate() {
    // Returns true only when no picto is null, and stops at the first null it finds.
    boolean result = true;
    for (int i = 0; i < pictos.length; i++) {
      if (!checkPicto(pictos[i])) {
        result = false;
        break;
      }
    }
    return result;
  }

  /**
   * Obtiene el número de Pictos que conforman el SMS.
   *
   * @return El número de Pictos del SMS.
   */
  public int length() {
    return pictos.length;
  }

  /**
   * Obtiene una copia del array de Pictos que conforman el SMS.
   *
   * @return Una copia del array de pictos.
   */
  public Picto[] getPictos() {
    Picto[] result = new Picto[pictos.length];
    System.arraycopy(pictos, 0, result, 0, pictos.length);
    return result;
  }

  /**
   * Itera sobre la lista de Pictos que conforman el SMS.
   *
   * @return Un iterador para recorrer los Pictos del SMS.
   */
  public Iterator iteratePictos() {
    // The list view is fixed-size and unmodifiable, so remove on this iterator throws
    // UnsupportedOperationException.
    return Collections.unmodifiableList(Arrays.asList(pictos)).iterator();
  }

  /**
   * Obtiene la representación en cadena del SMS.
   *
   * @return La cadena representando al SMS.
   */
  public String toString() {
    // Ten characters per picto is only the starting capacity, for example 30 for three pictos. The
    // buffer grows as needed.
    StringBuffer sb = new StringBuffer(10 * pictos.length);
    // The constructors reject empty arrays, so index 0 always exists. The output uses the same
    // ";;" separator that parseSms reads.
    sb.append(pictos[0].getName());
    for (int i = 1; i < pictos.length; i++)
      sb.append(";;").append(pictos[i].getName());

    return sb.toString();
  }

  /* --------------------------------------------------------------------------
   * Métodos privados
   * -------------------------------------------------------------------------- */

  private static boolean checkPicto(Picto p) {
    boolean result = true;

    if (p == null) result = false;

    return result;
  }

}
