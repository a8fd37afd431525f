/*
 * Abstract base for item panels that turns main-menu events into direct-access changes and passes
 * item selections on to registered subscribers. Picto names from events and configs are resolved
 * through the tutor's picto base before reaching the subclass's add or update methods. Subclasses
 * supply all display operations; this class only routes the events.
 */
package org.selralio.azahar.tutor.itempanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ApplicationInfoEx;
import org.selralio.azahar.tutor.Tutor;
import org.selralio.azahar.tutor.observer.ItemSelectionSubscriber;
import org.selralio.azahar.tutor.observer.MainMenuObserver;
import org.selralio.azahar.tutor.view.AbstractTutorView;

public abstract class AbstractItemPanel implements MainMenuObserver
{
  /**
   * Keys read from each direct-access Config in onReloaded.
   */
  protected static final String DA_NAME = "name";
  protected static final String DA_ID = "idConf";
  protected static final String DA_PICTO = "picto";
  private static final int INITIAL_SIZE = 5;
  /**
   * Holds ItemSelectionSubscriber objects, cast back in notifyItemSelected; a subscriber added
   * twice is notified twice.
   */
  private final List subscribers = new ArrayList( INITIAL_SIZE );
  private final Tutor tutor;
  
  public AbstractItemPanel( Tutor tutor )
  {
    // Rejecting null here lets every getter dereference tutor without a check.
    if ( tutor == null ) 
    {
      throw new IllegalArgumentException( "tutor cannot be null" );
    }

    this.tutor = tutor;
  }
  
  public Tutor getTutor() {
    return tutor;
  }
  
  public AbstractTutorView getTutorView() {
    return tutor.getTutorView();
  }

  public LanguageBundle getLang() {
    return tutor.getLang();
  }

  public abstract void addItem( ApplicationInfoEx appInfo );
  public abstract void addDirectAccess( String appName, long id, Picto picto );
  public abstract void removeDirectAccess( String appName, long id );
  public abstract void updateDirectAccess( String appName, long id, Picto picto );
  public abstract void removeAllDirectAccess();
  public abstract void removeItem( String name );
  public abstract void removeItems();
  public abstract void show();
  public abstract void updateDirectAccesses();

  public final void subscribeItemSelected( ItemSelectionSubscriber subscriber )
  {
    if ( subscriber == null ) throw new IllegalArgumentException();
    subscribers.add( subscriber );
  }

  public void onDirectAccessAdded( final String appName, final long id, final String picto )
  {
    // The resolved picto is passed as returned, with no null check like the one in onReloaded.
    addDirectAccess( appName, id, tutor.getPictoBase().getPicto( picto ) );
  }

  public void onDirectAccessRemoved( final String appName, final long id )
  {
    removeDirectAccess( appName, id );
  }

  public void onPictoChanged( String appName, long id, String newPicto )
  {
    updateDirectAccess( appName, id, tutor.getPictoBase().getPicto( newPicto ) );
  }

  public void onReloaded()
  {
    // Clearing first keeps a reload from stacking copies of entries that are already shown.
    removeAllDirectAccess();
    Iterator it = tutor.getMainMenuModel().getDirectAccessList().iterator();

    while ( it.hasNext() )
    {
      Config cDA = ( Config ) it.next();
      String dAName = cDA.getValue( DA_NAME );
      // The id is read as a long from the idConf key, matching the ids the event methods carry.
      long idConf = cDA.getLongValue( DA_ID );
      Picto picto = tutor.getPictoBase().getPicto( cDA.getValue( DA_PICTO ) );

      // An entry whose picto name does not resolve is skipped and reported on standard error, and
      // the loop moves on to the next entry.
      if ( picto != null )
      {
        addDirectAccess( dAName, idConf, picto );
      } else {
        System.err.println( dAName + " no picto" );
      }
    }
  }

  public final void notifyItemSelected( String item )
  {
    // Subscribers are called in the order they registered, each with the same item string.
    for ( int i = 0; i < subscribers.size(); ++i )
    {
      ( ( ItemSelectionSubscriber ) subscribers.get( i ) ).onItemSelected( item );
    }
  }
}
