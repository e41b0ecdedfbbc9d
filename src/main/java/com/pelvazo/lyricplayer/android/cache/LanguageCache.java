/*
 * Caches the list of available languages. Entries are keyed by language code, stored in the
 * "language" table of the language database, and sorted by description. Loading and storage are
 * driven by BaseCacheArrayItem, which this class configures through its overrides. When network
 * data is needed, a LanguageTask fetched through the cache's protocol returns its results via
 * makeNetworkHandler().
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.twapi.model.Language;
import com.pelvazo.common.twapi.task.LanguageTask;
import com.pelvazo.lyricplayer.android.cache.db.BaseDB;

import java.util.ArrayList;
import java.util.LinkedList;

public class LanguageCache extends BaseCacheArrayItem<Language>
{

  private static final String TABLE_NAME = "language";

  public LanguageCache(DataCache dataCache)
  {
    super(dataCache);
  }

  public Cancellable getData(CacheDataHandler<ArrayList<Language>> returnHandler)
  {
    // Requests the whole list by passing zero for both extra arguments.
    return getData(returnHandler, 0, 0);
  }

  @Override
  protected BaseDB getDataBase()
  {
    return mDataCache.getLanguageDB();
  }

  @Override
  protected String getStorageTableName()
  {
    return TABLE_NAME;
  }

  @Override
  protected String getKey(Language value)
  {
    return value.getCode();
  }

  @Override
  protected int getMaxSavedValues()
  {
    return 0;
  }

  @Override
  protected Order getItemsOrder()
  {
    return Order.ASCENDING;
  }

  @Override
  protected int valuesCompare(Language lhs, Language rhs)
  {
    // Sorts by description text, not by code. The sign of compareTo is multiplied by the order's
    // value, so the same method serves either direction.
    return lhs.getDescription().compareTo(rhs.getDescription()) * getItemsOrder().getValue();
  }

  @Override
  protected boolean valuesEqual(Language value1, Language value2)
  {
    return value1.equals(value2);
  }

  @Override
  protected void doLoadFromNetwork(LinkedList<CancellableArrayHandler<Language>> handlers)
  {
    // Results reach the waiting handlers through the handler from makeNetworkHandler(), not
    // through the list passed in.
    LanguageTask task = new LanguageTask(makeNetworkHandler(), mDataCache.getProtocol());
    task.execute();
  }

}
