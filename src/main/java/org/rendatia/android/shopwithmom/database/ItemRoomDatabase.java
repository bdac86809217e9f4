/*
 * Declares the Room database that exposes two DAOs and hands out one process-wide instance through
 * COMPANION.getDatabase. That method builds the database lazily, using double-checked locking on
 * the volatile instance field. The build registers a ScopeCallback that carries the caller's
 * coroutine scope.
 */
package org.rendatia.android.shopwithmom.database;

import android.content.Context;

import app.shopping.item.list.data.ItemDao;
import app.shopping.item.list.data.MomDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlinx.coroutines.CoroutineScope;

public abstract class ItemRoomDatabase extends RoomDatabase {
    public abstract ItemDao itemDao();

    public abstract MomDao momDao();

    /**
     * Volatile, so a thread that reads it outside the lock sees either null or a fully built
     * database.
     */
    public static volatile ItemRoomDatabase instance = null;

    public static final class Companion {
        // Builds the shared database instance on first use and reuses it afterwards.
        public final ItemRoomDatabase getDatabase(Context context, CoroutineScope scope) {
            ItemRoomDatabase itemRoomDatabase = instance;
            if (itemRoomDatabase == null) {
                synchronized (this) {
                    // Another caller may have built it while this one waited for the lock.
                    itemRoomDatabase = instance;
                    if (itemRoomDatabase != null) {
                        return itemRoomDatabase;
                    }
                    // The application context is used so that the static instance does not keep a
                    // short-lived context, such as an Activity, alive.
                    Context applicationContext = context.getApplicationContext();
                    RoomDatabase.Builder<ItemRoomDatabase> databaseBuilder = Room.databaseBuilder(applicationContext, ItemRoomDatabase.class, "shop_with_mom.db");
                    // When the stored schema version has no migration path, Room drops and
                    // recreates the tables, so existing rows are lost.
                    databaseBuilder.fallbackToDestructiveMigration();
                    databaseBuilder.addCallback(new ScopeCallback(scope));
                    itemRoomDatabase = databaseBuilder.build();
                    // Published only after the build finishes, so later calls return
                    // without locking.
                    instance = itemRoomDatabase;
                }
            }
            return itemRoomDatabase;
        }

        /**
         * Private so that COMPANION is the only instance, which makes the synchronized block lock
         * one shared monitor.
         */
        private Companion() {
        }

        public static final class ScopeCallback extends RoomDatabase.Callback {
            public final CoroutineScope scope;

            public ScopeCallback(CoroutineScope scope) {
                this.scope = scope;
            }
        }
    }

    public static final Companion COMPANION = new Companion();
}
