package com.melrato.vitadock.db.tables;

import java.util.HashMap;

/**
 * Helps prepare some SQL queries. 
 *
 */
public class SqlQueryHelper {

    /**
     * Templates for String.format; each %s is replaced in order, and the leading and trailing
     * spaces let the parts be joined with no separator.
     */
    public static final String SELECT_FROM = " SELECT %s FROM %s ";
    public static final String SQL_EQUALS = " %s.%s = %s.%s ";
    public static final String OR = " OR ";
    public static final String WHERE = " WHERE %s  ";
    public static final String LEFT_JOIN = " LEFT JOIN %s ON %s ";

    /**
     * <p>
     * Creates select query for left joined tables.
     * </p>
     * <p>
     * Table names in 'where' statment's columns must be fully added, like following example:
     * {@code [AccountTable].[ACCOUNT_ID_KEY] = [ACCOUNT_TABLE_NAME].[ACCOUNT_ID_KEY] OR [AccountTable].[ACCOUNT_HEIGHT_KEY] = [ACCOUNT_TABLE_NAME].[ACCOUNT_HEIGHT_KEY] ....}
     * </p>
     * 
     * @param columnNames
     *            for select query
     * @param mainTable
     *            main table in the left join command
     * @param joinedTables
     *            right tables, that should be left joined. Key= table name, value= where statment that binds main table to joined one,
     * @param whereStatments
     *            all where statments should have format so can be placed in the SQL query after WHERE. The format from {@link String#format(String, Object...)} is used
     * @return select query
     */
    static final String selectJoinTablesQuery(String[]columnNames, String mainTable, HashMap<String, String> joinedTables,
            String whereStatments) {

        // Parts are added in SQL order: SELECT, then LEFT JOINs, then WHERE; a null map or a null
        // where string skips that part.
        StringBuilder sb = new StringBuilder();
        sb.append(prepareSelect(columnNames, mainTable));
        if ( joinedTables != null ) {
            sb.append(prepareJoin(joinedTables));
        }
        if (whereStatments != null ) {
            // whereStatments is put in as it is, so the caller is responsible for valid SQL and
            // for table-qualified column names.
            sb.append(String.format(WHERE, whereStatments));
        }
        return sb.toString();
    }

    /***
     * Prepares left join part in the form of {@code LEFT JOIN table_name ON where_statment}
     * @param joinSelections
     * @return SQL string
     */
    static final String prepareJoin(HashMap<String, String> joinSelections) {
        StringBuilder joinSb = new StringBuilder();
        // HashMap iteration order is not defined, so the order of the joins in the query may
        // change between runs; each ON clause must depend only on the main table and its own
        // joined table.
        for (String tableName : joinSelections.keySet()) {
            String relationStatment = joinSelections.get(tableName);
            joinSb.append(String.format(LEFT_JOIN, tableName, relationStatment));
        }
        return joinSb.toString();
    }

    /**
     * Prepares select statment in the form of: {@code SELECT columns FROM mainTable}
     * @param columnNames
     * @param mainTable
     * @return SQL string
     */
    static final String prepareSelect(String[]columnNames, String mainTable) {
        return String.format(SELECT_FROM, prepareColumns(columnNames), mainTable);
    }
    
    /**
     * Creates string that represents comma separated columns.
     * If columns is null then * is returned. 
     * @param columnNames in the form table.column
     * @return columns part of the select statment
     */
    static final String prepareColumns(String[] columnNames) {
        String result = null;
        // null means all columns; an empty array gives an empty column list and so invalid SQL.
        if ( columnNames == null ) {
            result = "*";
        } else {
            StringBuilder columnsSb = new StringBuilder();
            for (int i = 0; i < columnNames.length; i++) {
                // A comma goes before every name but the first, e.g. {"a.x","b.y"} gives "a.x,
                // b.y".
                if (i > 0) {
                    columnsSb.append(", ");
                }
                columnsSb.append(columnNames[i]);
            }
            result = columnsSb.toString();
        }
        return result;
    }
}
