/*
 * Keeps the database it is given and offers no operations, since MomDao declares none.
 */
package app.shopping.item.list.data;

import androidx.room.RoomDatabase;

public final class MomDaoImpl implements MomDao {
  private final RoomDatabase __db;

  public MomDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }
}
