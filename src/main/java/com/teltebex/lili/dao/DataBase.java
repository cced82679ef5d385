/*
 * Names the comment_tag table and its columns; BaseColumns adds the _id column that CommentTagDao
 * sorts on.
 */
package com.teltebex.lili.dao;

import android.provider.BaseColumns;

public class DataBase {


    private DataBase() {
    }

    public static abstract class CommentTagEntry implements BaseColumns{
        public static final String TABLE_NAME = "comment_tag";
        public static final String COLUMN_NAME_STAR = "star";
        public static final String COLUMN_NAME_JSON = "detail_json";
    }
}
