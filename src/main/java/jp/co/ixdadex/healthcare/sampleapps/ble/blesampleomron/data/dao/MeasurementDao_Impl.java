/*
 * Implements MeasurementDao on a Room database. Each method builds a SQL statement, binds its
 * arguments, runs it through DBUtil and copies each cursor row into a Measurement, converting the
 * timestamp column between Date and Long via Converters. Inserts and deletes go through two
 * statement adapters, which the constructor builds once, and each runs in its own transaction.
 * getMeasurementAndPatient makes two passes over one cursor: it collects the distinct
 * patient_owner_id values, loads the matching Patient rows through the private relationship fetch
 * method, then pairs each measurement with its patient. Each DAO method asserts it is not inside a
 * suspending transaction before it touches the database.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.converts.Converters;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.MeasurementAndPatient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;

@SuppressWarnings("unchecked")
public final class MeasurementDao_Impl implements MeasurementDao {
  /**
   * Database that every statement and query in this class runs against; it also provides the
   * begin, mark-successful and end transaction calls.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once and binds one Measurement per row; only insert uses it.
   */
  private final EntityInsertionAdapter<Measurement> __insertionAdapterOfMeasurement;

  /**
   * Runs the DELETE by measurement_id; only the id is bound, so the other field values of the
   * Measurement passed in play no part in which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<Measurement> __deletionAdapterOfMeasurement;

  public MeasurementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeasurement = new EntityInsertionAdapter<Measurement>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the key itself. A Measurement
        // with id 0 gets a new key, while one with id 42 is stored as 42, and under OR ABORT the
        // statement fails if row 42 already exists.
        return "INSERT OR ABORT INTO `measurement` (`measurement_id`,`diastolic`,`flags`,`mean_arterial_pressure`,`measurement_status`,`pulse_rate`,`systolic`,`timestamp`,`unit`,`patient_owner_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Measurement value) {
        // Parameter indexes 1 to 10 follow the column order in createQuery; reordering either side
        // silently shifts values into the wrong columns.
        stmt.bindLong(1, value.getMeasurementId());
        stmt.bindLong(2, value.getDiastolic());
        stmt.bindLong(3, value.getFlags());
        stmt.bindLong(4, value.getMeanArterialPressure());
        stmt.bindLong(5, value.getMeasurementStatus());
        stmt.bindLong(6, value.getPulseRate());
        stmt.bindLong(7, value.getSystolic());
        final Long _tmp;
        // The Long from Converters is checked for null first; passing a null Long to bindLong
        // would throw on unboxing, so a null result is stored as SQL NULL.
        _tmp = Converters.toTimestamp(value.getTimestamp());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        stmt.bindLong(9, value.getUnit());
        stmt.bindLong(10, value.getPatientOwnerId());
      }
    };
    this.__deletionAdapterOfMeasurement = new EntityDeletionOrUpdateAdapter<Measurement>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `measurement` WHERE `measurement_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Measurement value) {
        stmt.bindLong(1, value.getMeasurementId());
      }
    };
  }

  @Override
  public void insert(List<Measurement> measurements) {
    // The whole list goes in one transaction. If any row fails, endTransaction runs without
    // setTransactionSuccessful, so every row from this call is rolled back, not just the failing
    // one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeasurement.insert(measurements);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Measurement measurement) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and executes the DELETE; a Measurement whose id matches no row deletes
      // nothing.
      __deletionAdapterOfMeasurement.handle(measurement);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Measurement> getAll() {
    final String _sql = "SELECT * FROM measurement";
    // acquire takes a query object from Room's shared pool with zero arguments; release in the
    // finally block returns it, so it must not be used after this method ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is not copied into memory and stays tied to the database
    // until it is closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing, rather than returning -1.
      final int _cursorIndexOfMeasurementId = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_id");
      final int _cursorIndexOfDiastolic = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfMeanArterialPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_arterial_pressure");
      final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_status");
      final int _cursorIndexOfPulseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pulse_rate");
      final int _cursorIndexOfSystolic = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfPatientOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_owner_id");
      // The list is sized from the row count; an empty table gives an empty list, not null.
      final List<Measurement> _result = new ArrayList<Measurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Measurement _item;
        _item = new Measurement();
        _item.setMeasurementId(_cursor.getLong(_cursorIndexOfMeasurementId));
        _item.setDiastolic(_cursor.getInt(_cursorIndexOfDiastolic));
        _item.setFlags(_cursor.getInt(_cursorIndexOfFlags));
        _item.setMeanArterialPressure(_cursor.getInt(_cursorIndexOfMeanArterialPressure));
        _item.setMeasurementStatus(_cursor.getInt(_cursorIndexOfMeasurementStatus));
        _item.setPulseRate(_cursor.getInt(_cursorIndexOfPulseRate));
        _item.setSystolic(_cursor.getInt(_cursorIndexOfSystolic));
        final Date _tmpTimestamp;
        final Long _tmp;
        // The NULL check must come first, because getLong on a NULL column returns 0 and would
        // pass 0 to Converters.toDate instead of null.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = Converters.toDate(_tmp);
        _item.setTimestamp(_tmpTimestamp);
        _item.setUnit(_cursor.getInt(_cursorIndexOfUnit));
        _item.setPatientOwnerId(_cursor.getLong(_cursorIndexOfPatientOwnerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Measurement findById(Long measurementId) {
    final String _sql = "SELECT * FROM measurement WHERE measurement_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL. Since measurement_id = NULL is never true in SQL, no row matches
    // and the method returns null.
    if (measurementId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, measurementId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMeasurementId = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_id");
      final int _cursorIndexOfDiastolic = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfMeanArterialPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_arterial_pressure");
      final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_status");
      final int _cursorIndexOfPulseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pulse_rate");
      final int _cursorIndexOfSystolic = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfPatientOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_owner_id");
      final Measurement _result;
      // Only the first row is read. Any further rows are ignored, and an empty cursor yields null.
      if(_cursor.moveToFirst()) {
        _result = new Measurement();
        _result.setMeasurementId(_cursor.getLong(_cursorIndexOfMeasurementId));
        _result.setDiastolic(_cursor.getInt(_cursorIndexOfDiastolic));
        _result.setFlags(_cursor.getInt(_cursorIndexOfFlags));
        _result.setMeanArterialPressure(_cursor.getInt(_cursorIndexOfMeanArterialPressure));
        _result.setMeasurementStatus(_cursor.getInt(_cursorIndexOfMeasurementStatus));
        _result.setPulseRate(_cursor.getInt(_cursorIndexOfPulseRate));
        _result.setSystolic(_cursor.getInt(_cursorIndexOfSystolic));
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = Converters.toDate(_tmp);
        _result.setTimestamp(_tmpTimestamp);
        _result.setUnit(_cursor.getInt(_cursorIndexOfUnit));
        _result.setPatientOwnerId(_cursor.getLong(_cursorIndexOfPatientOwnerId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MeasurementAndPatient> getMeasurementAndPatient() {
    final String _sql = "SELECT * FROM measurement";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // One transaction covers both the measurement select and the patient lookup done later by the
    // fetch method, so the two reads see the same database state.
    __db.beginTransaction();
    try {
      // Passing true allows DBUtil to copy the cursor; the code relies on walking it twice,
      // rewinding between passes.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfMeasurementId = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_id");
        final int _cursorIndexOfDiastolic = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic");
        final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
        final int _cursorIndexOfMeanArterialPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_arterial_pressure");
        final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_status");
        final int _cursorIndexOfPulseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pulse_rate");
        final int _cursorIndexOfSystolic = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
        final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
        final int _cursorIndexOfPatientOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_owner_id");
        // Maps a patient id to a Patient and is filled in two steps: first the keys with null
        // values, then the Patients loaded by the fetch method. LongSparseArray keeps one entry
        // per key, so an owner id that repeats across rows is looked up only once.
        final LongSparseArray<Patient> _collectionPatient = new LongSparseArray<Patient>();
        while(_cursor.moveToNext()) {
          final Long _key;
          if (_cursor.isNull(_cursorIndexOfPatientOwnerId)) {
            _key = null;
          } else {
            _key = _cursor.getLong(_cursorIndexOfPatientOwnerId);
          }
          if (_key != null) {
            _collectionPatient.put(_key, null);
          }
        }
        // The first pass leaves the cursor after the last row; moving to -1 places it before the
        // first row so the second loop sees every row again.
        _cursor.moveToPosition(-1);
        // Replaces the null placeholders with loaded Patient objects; an id with no matching
        // patient row keeps its null value.
        __fetchRelationshippatientAsjpCoIxdadexHealthcareSampleappsBleBlesampleomronDataModelPatient(_collectionPatient);
        final List<MeasurementAndPatient> _result = new ArrayList<MeasurementAndPatient>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MeasurementAndPatient _item;
          final Measurement _tmpMeasurement;
          // A Measurement is built unless all ten columns are NULL, in which case the pair holds a
          // null measurement.
          if (! (_cursor.isNull(_cursorIndexOfMeasurementId) && _cursor.isNull(_cursorIndexOfDiastolic) && _cursor.isNull(_cursorIndexOfFlags) && _cursor.isNull(_cursorIndexOfMeanArterialPressure) && _cursor.isNull(_cursorIndexOfMeasurementStatus) && _cursor.isNull(_cursorIndexOfPulseRate) && _cursor.isNull(_cursorIndexOfSystolic) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfUnit) && _cursor.isNull(_cursorIndexOfPatientOwnerId))) {
            _tmpMeasurement = new Measurement();
            _tmpMeasurement.setMeasurementId(_cursor.getLong(_cursorIndexOfMeasurementId));
            _tmpMeasurement.setDiastolic(_cursor.getInt(_cursorIndexOfDiastolic));
            _tmpMeasurement.setFlags(_cursor.getInt(_cursorIndexOfFlags));
            _tmpMeasurement.setMeanArterialPressure(_cursor.getInt(_cursorIndexOfMeanArterialPressure));
            _tmpMeasurement.setMeasurementStatus(_cursor.getInt(_cursorIndexOfMeasurementStatus));
            _tmpMeasurement.setPulseRate(_cursor.getInt(_cursorIndexOfPulseRate));
            _tmpMeasurement.setSystolic(_cursor.getInt(_cursorIndexOfSystolic));
            final Date _tmpTimestamp;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _tmpTimestamp = Converters.toDate(_tmp);
            _tmpMeasurement.setTimestamp(_tmpTimestamp);
            _tmpMeasurement.setUnit(_cursor.getInt(_cursorIndexOfUnit));
            _tmpMeasurement.setPatientOwnerId(_cursor.getLong(_cursorIndexOfPatientOwnerId));
          } else  {
            _tmpMeasurement = null;
          }
          final Patient _tmpPatient;
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfPatientOwnerId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfPatientOwnerId);
          }
          // The Patient comes from the prefetched map, so no query runs per row. With owner ids 3,
          // 3 and 5, the map holds keys 3 and 5, and both rows for 3 get the same Patient
          // instance.
          if (_tmpKey != null) {
            _tmpPatient = _collectionPatient.get(_tmpKey);
          } else {
            _tmpPatient = null;
          }
          _item = new MeasurementAndPatient();
          _item.measurement = _tmpMeasurement;
          _item.patient = _tmpPatient;
          _result.add(_item);
        }
        // Marked successful only after the list is complete; an exception earlier ends the
        // transaction without this mark.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countPatientMeasurements(long patientId) {
    final String _sql = "SELECT COUNT(*) from measurement WHERE patient_owner_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, patientId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row even when no measurement matches; the 0 fallback covers only an
      // empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Measurement> getPatientMeasurement(long patientId) {
    // Rows are ordered newest first by stored timestamp; SQLite treats NULL as smaller than any
    // value, so rows with a NULL timestamp come last in descending order.
    final String _sql = "SELECT * FROM measurement WHERE patient_owner_id = ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, patientId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMeasurementId = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_id");
      final int _cursorIndexOfDiastolic = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfMeanArterialPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_arterial_pressure");
      final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_status");
      final int _cursorIndexOfPulseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pulse_rate");
      final int _cursorIndexOfSystolic = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfPatientOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_owner_id");
      final List<Measurement> _result = new ArrayList<Measurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Measurement _item;
        _item = new Measurement();
        _item.setMeasurementId(_cursor.getLong(_cursorIndexOfMeasurementId));
        _item.setDiastolic(_cursor.getInt(_cursorIndexOfDiastolic));
        _item.setFlags(_cursor.getInt(_cursorIndexOfFlags));
        _item.setMeanArterialPressure(_cursor.getInt(_cursorIndexOfMeanArterialPressure));
        _item.setMeasurementStatus(_cursor.getInt(_cursorIndexOfMeasurementStatus));
        _item.setPulseRate(_cursor.getInt(_cursorIndexOfPulseRate));
        _item.setSystolic(_cursor.getInt(_cursorIndexOfSystolic));
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = Converters.toDate(_tmp);
        _item.setTimestamp(_tmpTimestamp);
        _item.setUnit(_cursor.getInt(_cursorIndexOfUnit));
        _item.setPatientOwnerId(_cursor.getLong(_cursorIndexOfPatientOwnerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills _map in place. Each key found as a patient_id in the patient table gets a freshly built
   * Patient, and keys with no row keep whatever value they had. getMeasurementAndPatient calls it
   * inside its own transaction.
   */
  private void __fetchRelationshippatientAsjpCoIxdadexHealthcareSampleappsBleBlesampleomronDataModelPatient(
      LongSparseArray<Patient> _map) {
    // Returning early avoids building an IN () clause with no placeholders.
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets into chunks that fit SQLite's bind parameter limit
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Keys are copied into chunks of at most MAX_BIND_PARAMETER_CNT. If that limit were 999,
      // 2500 keys would give chunks of 999, 999 and 502. Each chunk is below the limit, so the
      // recursive call takes the single-query path below.
      LongSparseArray<Patient> _tmpInnerMap = new LongSparseArray<Patient>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshippatientAsjpCoIxdadexHealthcareSampleappsBleBlesampleomronDataModelPatient(_tmpInnerMap);
          // Copies the chunk's results back, overwriting the placeholder values for those keys in
          // the caller's map.
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<Patient>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Handles the keys left over after the last full chunk; when the key count is an exact
      // multiple of the limit, _tmpIndex is 0 and nothing more runs.
      if(_tmpIndex > 0) {
        __fetchRelationshippatientAsjpCoIxdadexHealthcareSampleappsBleBlesampleomronDataModelPatient(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `patient_id`,`name`,`regressed_date`,`started_date`,`was_sended`,`serial_number`,`manufacturer_name`,`model_number` FROM `patient` WHERE `patient_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bind argument per key, matching the placeholders appended above.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, starting at parameter 1 as SQLite requires.
    for (int i=0; i<_map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "patient_id");
      // If the result has no patient_id column, no row can be matched to a key, so the map is left
      // unchanged.
      if (_itemKeyIndex == -1) {
        return;
      }
      // getColumnIndex returns -1 for an absent column, and each setter below is guarded by that
      // check, so a missing column leaves the Patient field unset instead of throwing.
      final int _cursorIndexOfPatientId = CursorUtil.getColumnIndex(_cursor, "patient_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfRegresssedDate = CursorUtil.getColumnIndex(_cursor, "regressed_date");
      final int _cursorIndexOfStartedDate = CursorUtil.getColumnIndex(_cursor, "started_date");
      final int _cursorIndexOfWasSended = CursorUtil.getColumnIndex(_cursor, "was_sended");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndex(_cursor, "serial_number");
      final int _cursorIndexOfManufacturerName = CursorUtil.getColumnIndex(_cursor, "manufacturer_name");
      final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndex(_cursor, "model_number");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose id was not requested are skipped, so only requested keys are written.
        if (_map.containsKey(_tmpKey)) {
          final Patient _item_1;
          _item_1 = new Patient();
          if (_cursorIndexOfPatientId != -1) {
            _item_1.setPatientId(_cursor.getLong(_cursorIndexOfPatientId));
          }
          if (_cursorIndexOfName != -1) {
            _item_1.setName(_cursor.getString(_cursorIndexOfName));
          }
          if (_cursorIndexOfRegresssedDate != -1) {
            final Date _tmpRegresssedDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfRegresssedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfRegresssedDate);
            }
            _tmpRegresssedDate = Converters.toDate(_tmp);
            _item_1.setRegressedDate(_tmpRegresssedDate);
          }
          if (_cursorIndexOfStartedDate != -1) {
            final Date _tmpStartedDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfStartedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfStartedDate);
            }
            _tmpStartedDate = Converters.toDate(_tmp_1);
            _item_1.setStartedDate(_tmpStartedDate);
          }
          if (_cursorIndexOfWasSended != -1) {
            final Boolean _tmpWasSended;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfWasSended)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfWasSended);
            }
            // The stored integer becomes a Boolean: NULL stays null, 0 becomes false and any other
            // value becomes true, so 2 gives true.
            _tmpWasSended = _tmp_2 == null ? null : _tmp_2 != 0;
            _item_1.setWasSended(_tmpWasSended);
          }
          if (_cursorIndexOfSerialNumber != -1) {
            _item_1.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
          }
          if (_cursorIndexOfManufacturerName != -1) {
            _item_1.setManufacturerName(_cursor.getString(_cursorIndexOfManufacturerName));
          }
          if (_cursorIndexOfModelNumber != -1) {
            _item_1.setModelNumber(_cursor.getString(_cursorIndexOfModelNumber));
          }
          // Overwrites the null placeholder for this id with the built Patient.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
