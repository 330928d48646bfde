/*
 * Maps a TargetData model onto the TARGET_DATA SQLite table: it holds the column names and the
 * CREATE statement, builds a model from a cursor row, and turns the model back into ContentValues
 * for writes or for equality lookups. The cursor constructor and getContentValues fill and read
 * the same inherited fields, so both must name the same columns. getEqualsSelectorMap reuses the
 * value-building path with the flag set to false and adds the id when one is known.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.TargetData;

import java.util.LinkedList;
import java.util.List;

public class TargetDataTable extends TargetData implements IDbTable {
    static final String TARGET_DATA_TABLE_NAME = "TARGET_DATA";
    static final String TARGET_DATA_ID_KEY = "TARGET_ID";
    static final String TARGET_DATA_WEIGHT_KEY = "TARGET_WEIGHT";
    static final String TARGET_DATA_MUSCLE_WEIGHT_KEY = "TARGET_MUSCLE_WEIGHT";
    static final String TARGET_DATA_BONES_WEIGHT_KEY = "TARGET_BONES_WEIGHT";
    static final String TARGET_DATA_BODY_FAT_PERC_KEY = "TARGET_BODY_FAT_PERC";
    static final String TARGET_DATA_BODY_WATER_PERC_KEY = "TARGET_WATER_PERC";
    static final String TARGET_DATA_BMI_KEY = "TARGET_BMI";
    static final String TARGET_DATA_AIMED_VALUE_KEY = "TARGET_DATA_AIMED_VALUE";
    static final String TARGET_DATA_KCAL = "TARGET_DATA_KCAL";
    static final String TARGET_DATA_IS_ATHLETE = "TARGET_DATA_IS_ATHLETE";

    /**
     * The first three plain %s take arguments 1 to 3 in order (table name, id, weight), then the
     * explicit %4$s to %11$s pick arguments 4 to 11. The column order in this string and in the
     * argument list must stay in step. Only the first three names are wrapped in brackets.
     */
    static final String SQL_CREATE_QUERY =
    String.format("CREATE TABLE [%s] (" +
        "    [%s] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ," +
        "    [%s] DOUBLE , "+
        "%4$s DOUBLE , "+ // muscle
        "%5$s DOUBLE , "+ // bones
        "%6$s DOUBLE , "+ // fat
        "%7$s DOUBLE , "+ // water
        "%8$s DOUBLE ,"+ // BMI
        "%9$s DOUBLE , "+ //aimed value
        "%10$s DOUBLE ,"+ //kcal value
        "%11$s INTEGER " + // is athlete
        ");",
        TARGET_DATA_TABLE_NAME,TARGET_DATA_ID_KEY, TARGET_DATA_WEIGHT_KEY,
        TARGET_DATA_MUSCLE_WEIGHT_KEY,
        TARGET_DATA_BONES_WEIGHT_KEY,
        TARGET_DATA_BODY_FAT_PERC_KEY,
        TARGET_DATA_BODY_WATER_PERC_KEY,
        TARGET_DATA_BMI_KEY,
        TARGET_DATA_AIMED_VALUE_KEY,
        TARGET_DATA_KCAL,
        TARGET_DATA_IS_ATHLETE
    );

    private static final long serialVersionUID = -8001808951524886374L;


    public TargetDataTable(TargetData targetData) {
        super(targetData);
    }

    public TargetDataTable(TargetDataTable dataTable) {
        super(dataTable);
    }

    public TargetDataTable(){
        super();
    }

    /**
     * Reads one row at the cursor's current position, so the cursor must already be moved onto a
     * row. Each column is found by name, not by position, so the order of columns in the query
     * does not matter.
     */
    public TargetDataTable(SQLiteCursor cursor) throws DataBaseException {
        int columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_ID_KEY);
        mId = cursor.getLong(columnIndex);

        columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_WEIGHT_KEY);
        mWeightInKg = cursor.getDouble(columnIndex);

        columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_MUSCLE_WEIGHT_KEY);
        mMuscleWeightPercentage = cursor.getDouble(columnIndex);

        columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_BONES_WEIGHT_KEY);
        mBonesWeightInKg = cursor.getDouble(columnIndex);


        columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_BODY_FAT_PERC_KEY);
        mBodyFatPercentage = cursor.getDouble(columnIndex);

        columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_BODY_WATER_PERC_KEY);
        mBodyWaterPercentage = cursor.getDouble(columnIndex);

        columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_BMI_KEY);
        mBMI = cursor.getDouble(columnIndex);

        columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_AIMED_VALUE_KEY);
        mAimedValueInKg = cursor.getDouble(columnIndex);

        columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_KCAL);
        mKcal = cursor.getDouble(columnIndex);

        columnIndex = DBUtils.getColumnIndexOrThrow(cursor, TARGET_DATA_IS_ATHLETE);
        // getContentValues stores the boolean as INTEGER 1 or 0; any value other than 1 reads back
        // as false.
        mIsAthleteMode = cursor.getInt(columnIndex) == 1;


    }


    @Override
    public ContentValues getContentValues() throws DataBaseException {
        return getContentValues(true);
    }

    /**
     * Weight is the only field checked before it is written. The flag is true on the
     * getContentValues() path and false from getEqualsSelectorMap(), and when weight is unset no
     * weight key is put. All other columns are written as they are, with no check.
     */
    private ContentValues getContentValues(boolean isThrowException) throws DataBaseException {
        ContentValues cv = new ContentValues();


        if(isWeightSet()){
            cv.put(TARGET_DATA_WEIGHT_KEY, mWeightInKg);
        }
        else {
            DBUtils.throwInvalidValueException(isThrowException);
        }

        //add always muscle
        cv.put(TARGET_DATA_MUSCLE_WEIGHT_KEY, mMuscleWeightPercentage);
    //add always bones
        cv.put(TARGET_DATA_BONES_WEIGHT_KEY, mBonesWeightInKg);
        // add always fat
        cv.put(TARGET_DATA_BODY_FAT_PERC_KEY, mBodyFatPercentage);
        // add always water
        cv.put(TARGET_DATA_BODY_WATER_PERC_KEY, mBodyWaterPercentage);
        // add always bmi
        cv.put(TARGET_DATA_BMI_KEY, mBMI);
        // add always aimed value
        cv.put(TARGET_DATA_AIMED_VALUE_KEY, mAimedValueInKg);

        cv.put(TARGET_DATA_KCAL, mKcal);

        cv.put(TARGET_DATA_IS_ATHLETE, mIsAthleteMode ?1:0);

        return cv;
    }


    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> queries = new LinkedList<String>();
        queries.add(SQL_CREATE_QUERY);
        return queries;
    }

    @Override
    public List<String> getUpgradeQueries(int currentVer, int neededVer) throws DataBaseException {
        // No upgrade steps: the list is empty whatever currentVer and neededVer are.
        List<String> result = new LinkedList<String>();

        return result;
    }

    @Override
    public String getIdColumnName() {
        return TARGET_DATA_ID_KEY;
    }

    @Override
    public String getTableName() {
        return TARGET_DATA_TABLE_NAME;
    }

    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        final ContentValues cv = getContentValues(false);
        // An id of -1 is not added, so the selector then matches on the value columns only.
        // Otherwise the id also ties the match to that row.
        if (mId != -1L) {
            cv.put(TARGET_DATA_ID_KEY, mId);
        }

        return cv;
    }
}
