/*
 * An empty DAO interface that declares no queries or writes.
 */
package app.shopping.item.list.data;

public interface MomDao {
}
