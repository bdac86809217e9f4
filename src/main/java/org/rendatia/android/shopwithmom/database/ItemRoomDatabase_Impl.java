package org.rendatia.android.shopwithmom.database;

import app.shopping.item.list.data.ItemDao;
import app.shopping.item.list.data.ItemDaoImpl;
import app.shopping.item.list.data.MomDao;
import app.shopping.item.list.data.MomDaoImpl;

public final class ItemRoomDatabase_Impl extends ItemRoomDatabase {
  public volatile ItemDao _itemDaoImpl;

  public volatile MomDao _momDaoImpl;

  /**
   * Lazily creates one DAO per database; the second null check under the lock stops two racing
   * threads from each creating one.
   */
  @Override
  public ItemDao itemDao() {
    if (_itemDaoImpl != null) {
      return _itemDaoImpl;
    } else {
      synchronized(this) {
        if(_itemDaoImpl == null) {
          _itemDaoImpl = new ItemDaoImpl(this);
        }
        return _itemDaoImpl;
      }
    }
  }

  /**
   * Same pattern as itemDao.
   */
  @Override
  public MomDao momDao() {
    if (_momDaoImpl != null) {
      return _momDaoImpl;
    } else {
      synchronized(this) {
        if(_momDaoImpl == null) {
          _momDaoImpl = new MomDaoImpl(this);
        }
        return _momDaoImpl;
      }
    }
  }
}
