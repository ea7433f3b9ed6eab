/*
 * Wraps ORMLite's BaseDaoImpl so that the common operations log any exception under the entity
 * class name and return a sentinel instead of throwing. Callers must check results: create, update
 * and delete give OPERATION_FAILED; createOrUpdate gives a status with both flags false and zero
 * rows; queryForId and queryForAll give null; countOf gives -1; and deleteAllRecords gives
 * OPERATION_DELETE_ALL_FAILED. The three batch methods run a whole list inside callBatchTasks
 * through these same overrides.
 */
package abs.itemdispense.db;

import abs.itemdispense.ItemDispenseLog;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ItemDispenseBaseDaoImpl<T, I> extends BaseDaoImpl<T, I> {

	/**
	 * OPERATION_OK is 1, which matches a one-row success count, and -1 marks failure. For the
	 * batch methods, -3 marks a failure of deleteAllRecords; as a negative value it is never a
	 * row count that clearTable returns.
	 */
	public static final int OPERATION_OK = 1;
	public static final int OPERATION_FAILED = -1;
	public static final int OPERATION_DELETE_ALL_FAILED = -3;

	public ItemDispenseBaseDaoImpl(Class<T> dataClass) throws SQLException {
		super(dataClass);

	}

	/**
	 * This constructor binds the DAO to a connection source when it is built, and deleteAllRecords
	 * needs that connectionSource to be set.
	 */
	public ItemDispenseBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);

	}

	@Override
	public int create(final T data) {
		try {
			return super.create(data);
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
		}
		return OPERATION_FAILED;
	}

	@Override
	public int delete(final T data) {
		try {
			return super.delete(data);
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
		}
		return OPERATION_FAILED;
	}

	@Override
	public int update(final T data) {
		try {
			return super.update(data);
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
			return OPERATION_FAILED;
		}
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(final T data) {
		try {
			return super.createOrUpdate(data);
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
			return new Dao.CreateOrUpdateStatus(false, false, 0);
		}
	}

	@Override
	public T queryForId(I id) {
		// The result stays null both when no row has the id and when the query throws, so a null
		// result alone does not show which one happened.
		T data = null;
		try {
			data = super.queryForId(id);
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
		}
		return data;
	}

	@Override
	public void setObjectCache(boolean enabled) {
		try {
			super.setObjectCache(enabled);
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
		}
	}

	@Override
	public List<T> queryForAll() {
		// null here means the query threw; an empty table gives an empty list, not null.
		List<T> data = null;
		try {
			data = super.queryForAll();
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
		}
		return data;
	}

	public int deleteAllRecords() {
		try {
			// Returns the count from clearTable, which removes every row of the entity's table but
			// keeps the table itself.
			return TableUtils.clearTable(this.connectionSource, dataClass);
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
		}
		return OPERATION_DELETE_ALL_FAILED;
	}

	public void createOrUpdateListOfRecordsInBatch(final List<T> list) {
		try {
			// Each row goes through the overridden createOrUpdate, which logs and swallows its own
			// failure. So one bad row does not stop the rest of the list, and the outer catch sees
			// only failures of the batch call itself.
			this.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for (T t : list) {
						createOrUpdate(t);
					}
					return null;
				}
			});
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
		}
	}

	public void createListOfRecordsInBatch(final List<T> list) {
		try {
			this.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for (T t : list) {
						create(t);
					}
					return null;
				}
			});
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
		}
	}

	public void updateListOfRecordsInBatch(final List<T> list) {
		try {
			this.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for (T t : list) {
						update(t);
					}
					return null;
				}
			});
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
		}
	}

	@Override
	public long countOf() {
		try {
			return super.countOf();
		} catch (Exception e) {
			ItemDispenseLog.e(dataClass.getName(), e);
			return -1;
		}
	}
}
