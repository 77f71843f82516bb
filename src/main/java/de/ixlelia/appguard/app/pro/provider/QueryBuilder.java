/*
 * Collects a table name, AND-joined WHERE fragments with their positional arguments, and column
 * aliases, then passes them to SQLiteDatabase query, update or delete. Callers set the table and
 * conditions first. Each final call rebuilds the strings from the current state, so one builder
 * can run several calls with the same filter.
 */
package de.ixlelia.appguard.app.pro.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryBuilder {
	private String tableName;
	private final StringBuilder selection = new StringBuilder();
	private final List<String> selectionArgs = new ArrayList<String>();
	private final List<String> groupByColumns = new ArrayList<String>();
	private final List<String> havingClauses = new ArrayList<String>();
	private final Map<String, String> columnAliases = new HashMap<String, String>();
	
	public QueryBuilder() {
		
	}
	
	public QueryBuilder setTable(String tableName) {
		this.tableName = tableName;
		return this;
	}
	
	/**
	 * Each clause is wrapped in parentheses so an inner OR stays grouped: "a=? OR b=?" then "c=?"
	 * gives "(a=? OR b=?) AND (c=?)". Arguments are appended in call order and must line up with
	 * the ? marks across all clauses, even when the clause is null.
	 */
	public QueryBuilder addWhere(String whereClause, String... selectionArgs) {
		if (whereClause != null) {
			if (selection.length() > 0) {
				this.selection.append(" AND ");
			}		
			selection.append('(').append(whereClause).append(')');
		}
		
		if (selectionArgs != null) {
			Collections.addAll(this.selectionArgs, selectionArgs);
		}
		return this;
	}
	
	public Cursor query(SQLiteDatabase db, String[] columns, String sortOrder) {
		// Aliases overwrite entries of the caller's columns array in place, so afterwards the
		// caller's array holds the aliased names.
		applyAliases(columns);
		return db.query(tableName, columns, buildSelection(), buildSelectionArgs(), buildGroupBy(), buildHaving(), sortOrder);
	}
	
	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(tableName, values, buildSelection(), buildSelectionArgs());
	}
	
	public int delete(SQLiteDatabase db) {
		return db.delete(tableName, buildSelection(), buildSelectionArgs());
	}
	
	public QueryBuilder addColumnAlias(String columnName, String alias) {
		columnAliases.put(columnName, alias);
		return this;
	}
	
	public QueryBuilder addQualifiedAlias(String columnName, String tableName) {
		// Example: ("_id", "apps") maps _id to apps._id.
		columnAliases.put(columnName, tableName + '.' + columnName);
		return this;
	}
	
	private String buildSelection() {
		// With no clauses the result is null, so no WHERE applies and update or delete touch every
		// row of the table.
		return selection.length() > 0 ? selection.toString() : null;
	}
	
	private String[] buildSelectionArgs() {
		return selectionArgs.size() > 0 ? selectionArgs.toArray(new String[selectionArgs.size()]) : null;
	}
	
	private String buildGroupBy() {
		if (groupByColumns.size() == 0) return null;
		
		final StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String column : groupByColumns) {
			if (first) {
				first = false;
			} else {
				sb.append(',');
			}
			sb.append(column);
		}
		return sb.toString();
	}
	
	private String buildHaving() {
		if (havingClauses.size() == 0) return null;
		final StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String clause : havingClauses) {
			if (first) {
				first = false;
			} else {
				sb.append(" AND ");
			}
			sb.append(clause);
		}
		return sb.toString();
	}
	
	/**
	 * Columns without an alias keep their name, and a null array, which selects all columns, is
	 * left as it is.
	 */
	private void applyAliases(String[] columns) {
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				String alias = columnAliases.get(columns[i]); 
				if (alias != null) {
					columns[i] = alias;
				}
			}
		}
	}
}
