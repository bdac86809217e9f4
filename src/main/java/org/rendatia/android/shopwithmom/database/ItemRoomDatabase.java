package org.rendatia.android.shopwithmom.database;

import android.content.Context;

import app.shopping.item.list.data.ItemDao;
import app.shopping.item.list.data.MomDao;

import c.a.s;

import d.q.i;

import java.util.ArrayList;

public abstract class ItemRoomDatabase extends i {
    public abstract ItemDao itemDao();

    public abstract MomDao momDao();

    /**
     * Volatile so a caller that skips the lock still sees a fully built instance.
     */
    public static volatile ItemRoomDatabase instance = null;

    public static final class Companion {
        // Builds the shared database instance on first use and reuses it afterwards.
        public final ItemRoomDatabase getDatabase(Context context, s scope) {
            // Read the field once so the null check and the return use the same value.
            ItemRoomDatabase itemRoomDatabase = instance;
            if (itemRoomDatabase == null) {
                synchronized (this) {
                    Context applicationContext = context.getApplicationContext();
                    i.a<ItemRoomDatabase> databaseBuilder = new i.a<>(applicationContext, ItemRoomDatabase.class, "shop_with_mom.db");
                    databaseBuilder.i_2 = false;
                    databaseBuilder.j = true;
                    ScopeCallback callback = new ScopeCallback(scope);
                    // The callback list may still be null here, so create it before adding.
                    if (databaseBuilder.d_4 == null) {
                        databaseBuilder.d_4 = new ArrayList<>();
                    }
                    databaseBuilder.d_4.add(callback);
                    i database = databaseBuilder.a();
                    f.j.b.d_2.b(database, "Room.databaseBuilder(\n  \u2026                 .build()");
                    itemRoomDatabase = (ItemRoomDatabase) database;
                    // Published only after the build and cast finish, so later calls return
                    // without locking.
                    instance = itemRoomDatabase;
                }
            }
            return itemRoomDatabase;
        }

        public Companion(f.j.b.b_2 marker) {
        }

        /**
         * Holds the scope passed to getDatabase.
         */
        public static final class ScopeCallback extends i.b_2 {
            public final s scope;

            public ScopeCallback(s scope2) {
                this.scope = scope2;
            }
        }
    }

    public static final Companion COMPANION = new Companion(null);
}
