/*
 * Maps a CardioData reading onto the CARDIO_DATA table, keyed by an autoincrement CARDIO_ID. The
 * table holds systolic, diastolic and pulse values, an arrhythmia flag, a measurement type, and a
 * min and max bound for each of the three values. The cursor constructor fills the inherited
 * fields from one row, getContentValues turns them back into a column map for inserts and updates,
 * and getEqualsSelectorMap adds the id for matching. Schema setup takes the single create query,
 * and the upgrade list is empty.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.MeasurmentData;

import java.util.LinkedList;
import java.util.List;

public class CardioDataTable extends CardioData implements IDbTable
{
    private static final long serialVersionUID = -8064899804124482673L;
    public static final String CARDIO_DATA_TABLE_NAME = "CARDIO_DATA";
    public static final String CARDIO_DATA_ID_KEY = "CARDIO_ID";
    public static final String CARDIO_DATA_SYS_VALUE_KEY = "CARDIO_SYS";
    public static final String CARDIO_DATA_DIA_VALUE_KEY = "CARDIO_DIA";
    public static final String CARDIO_DATA_PULSE_VALUE_KEY = "CARDIO_PULSE";
    public static final String CARDIO_DATA_IS_ARRHYTMIC = "CARDIO_IS_ARRHYTMIC";
    public static final String CARDIO_DATA_MEASURMENT_TYPE_KEY = "CARDIO_MEASURMENT_TYPE";
    static final String CARDIO_DATA_MIN_SYS_VALUE_KEY = "CARDIO_DATA_MIN_SYS_VALUE";
    static final String CARDIO_DATA_MAX_SYS_VALUE_KEY = "CARDIO_DATA_MAX_SYS_VALUE";
    static final String CARDIO_DATA_MIN_DIA_VALUE_KEY = "CARDIO_DATA_MIN_DIA_VALUE";
    static final String CARDIO_DATA_MAX_DIA_VALUE_KEY = "CARDIO_DATA_MAX_DIA_VALUE";
    static final String CARDIO_DATA_MIN_PULSE_VALUE_KEY = "CARDIO_DATA_MIN_PULSE_VALUE";
    static final String CARDIO_DATA_MAX_PULSE_VALUE_KEY = "CARDIO_DATA_MAX_PULSE_VALUE";

    /**
     * Column order here does not affect reading, because the cursor constructor looks every column
     * up by name.
     */
    static final String SQL_CREATE_QUERY = "CREATE TABLE " + CARDIO_DATA_TABLE_NAME + " ( " +
            CARDIO_DATA_ID_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , " +
            CARDIO_DATA_SYS_VALUE_KEY + " DOUBLE , " +
            CARDIO_DATA_DIA_VALUE_KEY + " DOUBLE , " +
            CARDIO_DATA_PULSE_VALUE_KEY + " DOUBLE , " +
            CARDIO_DATA_IS_ARRHYTMIC + " INTEGER , " +
            CARDIO_DATA_MEASURMENT_TYPE_KEY + " INTEGER ," +
            CARDIO_DATA_MIN_SYS_VALUE_KEY + " DOUBLE ," +
            CARDIO_DATA_MAX_SYS_VALUE_KEY + " DOUBLE ," +
            CARDIO_DATA_MIN_DIA_VALUE_KEY + " DOUBLE ," +
            CARDIO_DATA_MAX_DIA_VALUE_KEY + " DOUBLE ," +
            CARDIO_DATA_MIN_PULSE_VALUE_KEY + " DOUBLE ," +
            CARDIO_DATA_MAX_PULSE_VALUE_KEY + " DOUBLE " +
            " ); ";

    public CardioDataTable()
    {
        super();
    }

    /**
     * Class view constructor.
     *
     * @param cardioData instance of CardioData (View object)
     */
    public CardioDataTable(CardioData cardioData)
    {
        super(cardioData);
    }

    /**
     * Class constructor.
     */
    public CardioDataTable(CardioDataTable cardioDataTable)
    {
        super(cardioDataTable);
    }

    /**
     * Class constructor from a cursor.
     *
     * @param csr The cursor from which the instance will be created.
     * @throws DataBaseException In case of a missing column.
     */
    public CardioDataTable(SQLiteCursor csr) throws DataBaseException
    {
        super();

        // The first six columns are looked up through DBUtils.getColumnIndexOrThrow, which
        // declares DataBaseException.
        int index = DBUtils.getColumnIndexOrThrow(csr, CARDIO_DATA_ID_KEY);
        mId = csr.getLong(index);

        index = DBUtils.getColumnIndexOrThrow(csr, CARDIO_DATA_SYS_VALUE_KEY);
        sysValue = csr.getDouble(index);

        index = DBUtils.getColumnIndexOrThrow(csr, CARDIO_DATA_DIA_VALUE_KEY);
        diaValue = csr.getDouble(index);

        index = DBUtils.getColumnIndexOrThrow(csr, CARDIO_DATA_PULSE_VALUE_KEY);
        pulseValue = csr.getDouble(index);

        index = DBUtils.getColumnIndexOrThrow(csr, CARDIO_DATA_IS_ARRHYTMIC);
        // Stored as INTEGER and read back as an int; getContentValues treats -1 as unset.
        isArrhythmic = csr.getInt(index);

        index = DBUtils.getColumnIndexOrThrow(csr, CARDIO_DATA_MEASURMENT_TYPE_KEY);
        measurmentType = csr.getInt(index);

        // The six bound columns use the cursor's own getColumnIndexOrThrow, which throws the
        // unchecked IllegalArgumentException for a missing column, and this constructor does not
        // convert it to DataBaseException.
        index = csr.getColumnIndexOrThrow(CARDIO_DATA_MIN_SYS_VALUE_KEY);
        this.mMinSysValue = csr.getDouble(index);

        index = csr.getColumnIndexOrThrow(CARDIO_DATA_MAX_SYS_VALUE_KEY);
        this.mMaxSysValue = csr.getDouble(index);

        index = csr.getColumnIndexOrThrow(CARDIO_DATA_MIN_DIA_VALUE_KEY);
        this.mMinDiaValue = csr.getDouble(index);

        index = csr.getColumnIndexOrThrow(CARDIO_DATA_MAX_DIA_VALUE_KEY);
        this.mMaxDiaValue = csr.getDouble(index);

        index = csr.getColumnIndexOrThrow(CARDIO_DATA_MIN_PULSE_VALUE_KEY);
        this.mMinPulseValue = csr.getDouble(index);

        index = csr.getColumnIndexOrThrow(CARDIO_DATA_MAX_PULSE_VALUE_KEY);
        this.mMaxPulseValue = csr.getDouble(index);
    }

    public CardioDataTable(MeasurmentData objectToCopy)
    {
        // Throws ClassCastException unless the measurement is a CardioData.
        this((CardioData) objectToCopy);
    }

    @Override
    public ContentValues getContentValues() throws DataBaseException
    {
        return getContentValues(true);
    }

    private ContentValues getContentValues(boolean isToThrowException) throws DataBaseException
    {
        // A checked field is put only when it is set; otherwise DBUtils.throwInvalidValueException
        // receives the flag and that column is left out of the map, so the id column never appears
        // here.
        ContentValues initialValues = new ContentValues();
        if (isSysValueSet())
            initialValues.put(CARDIO_DATA_SYS_VALUE_KEY, sysValue);
        else
            DBUtils.throwInvalidValueException(isToThrowException);

        if (isDiaValueSet())
            initialValues.put(CARDIO_DATA_DIA_VALUE_KEY, diaValue);
        else
            DBUtils.throwInvalidValueException(isToThrowException);

        // isArrhythmic and measurmentType use -1 as their unset marker instead of an is...Set
        // method.
        if (isArrhythmic != -1)
            initialValues.put(CARDIO_DATA_IS_ARRHYTMIC, isArrhythmic);
        else
            DBUtils.throwInvalidValueException(isToThrowException);

        if (measurmentType != -1)
            initialValues.put(CARDIO_DATA_MEASURMENT_TYPE_KEY, measurmentType);
        else
            DBUtils.throwInvalidValueException(isToThrowException);

        if (isMinSysValueSet())
            initialValues.put(CARDIO_DATA_MIN_SYS_VALUE_KEY, mMinSysValue);
        else
            DBUtils.throwInvalidValueException(isToThrowException);

        if (isMaxSysValueSet())
            initialValues.put(CARDIO_DATA_MAX_SYS_VALUE_KEY, mMaxSysValue);
        else
            DBUtils.throwInvalidValueException(isToThrowException);

        if (isMinDiaValueSet())
            initialValues.put(CARDIO_DATA_MIN_DIA_VALUE_KEY, mMinDiaValue);
        else
            DBUtils.throwInvalidValueException(isToThrowException);

        if (isMaxDiaValueSet())
            initialValues.put(CARDIO_DATA_MAX_DIA_VALUE_KEY, mMaxDiaValue);
        else
            DBUtils.throwInvalidValueException(isToThrowException);

        // Pulse and its two bounds are put with no set check, so they are written whatever they
        // hold and never reach throwInvalidValueException.
        initialValues.put(CARDIO_DATA_PULSE_VALUE_KEY, pulseValue);
        initialValues.put(CARDIO_DATA_MIN_PULSE_VALUE_KEY, mMinPulseValue);
        initialValues.put(CARDIO_DATA_MAX_PULSE_VALUE_KEY, mMaxPulseValue);

        return initialValues;
    }

    @Override
    public List<String> getCreateQueries() throws DataBaseException
    {
        List<String> l = new LinkedList<String>();
        l.add(SQL_CREATE_QUERY);
        return l;
    }

    @Override
    public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException
    {
        // Returns an empty list for any pair of versions, so upgrades change nothing in this
        // table.
        return new LinkedList<String>();
    }

    @Override
    public String getIdColumnName()
    {
        return CARDIO_DATA_ID_KEY;
    }

    @Override
    public String getTableName()
    {
        return CARDIO_DATA_TABLE_NAME;
    }

    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException
    {
        // The map is built with false as the flag, then CARDIO_ID is added unless the id is -1; id
        // 3 gives the value columns plus CARDIO_ID=3, while a reading with id -1 is matched on its
        // values alone.
        ContentValues initialValues = this.getContentValues(false);
        if (mId != -1L)
            initialValues.put(CARDIO_DATA_ID_KEY, mId);
        return initialValues;
    }
}
