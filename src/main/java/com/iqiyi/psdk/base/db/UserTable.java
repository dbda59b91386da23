/*
 * Stores one logged-in account as a row of the user_tbl table behind a content provider, and
 * converts between that row, a cached JSON copy and the UserInfo model. Writes go from
 * saveOrUpdate through toContentValues to toMap, and the same key/value map is handed to
 * UserSpStore before the provider insert. Reads in getLatestActiveUser try that cache through
 * jsonToUser first, and only then query the newest row and map it with cursorToUser. Every member
 * addresses columns by their position in the shared COLUMNS array, so onCreate, onUpgrade, the
 * writer and both readers must agree on those indexes. Rows written by toMap carry data version
 * 980, which tells the readers to decrypt the account name, phone and email columns.
 */
package com.iqiyi.psdk.base.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.crypto.PsdkCrypto;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.db.QiyiContentProvider;

/**
 * Serves as the table definition the content provider calls into for creating the schema,
 * upgrading it and matching rows. It also holds the static conversion helpers the rest of the
 * package uses, which need no instance.
 */
public class UserTable implements QiyiContentProvider.ITable {
    private final Context context;

    /**
     * Everything in this class looks up columns by position, so an entry's index is part of the
     * contract: 0 is the primary key, 51 holds the data version that gates decryption, and 59
     * holds a JSON object of extra fields. A new column has to be appended at the end and added to
     * both the create statement and a new onUpgrade block, or fresh and upgraded installs end up
     * with different columns. The "Pwd" columns at 2, 31, 41 and 50 hold "status,validity" pairs.
     */
    private static final String[] COLUMNS = {
        "id",
        "userAccount",
        "userPwd",
        "currentDayDownloadCount",
        "uid",
        "uname",
        "cookie_qencry",
        "deadline",
        "is_login",
        "update_time",
        "icon",
        "vip_code",
        "vip_type",
        "type",
        "vipstatus",
        "surplus",
        "etc1",
        "etc2",
        "phone",
        "area_code",
        "vip_level",
        "email",
        "autoRenew",
        "tennis_vip_type",
        "tennis_type",
        "tennis_vip_status",
        "tennis_surplus",
        "tennis_vip_level",
        "tennis_vip_autoRenew",
        "tennis_vip_deadline",
        "tennis_vip_code",
        "tennisPwd",
        "gender",
        "fun_vip_type",
        "fun_type",
        "fun_vip_status",
        "fun_surplus",
        "fun_vip_level",
        "fun_vip_autoRenew",
        "fun_vip_deadline",
        "fun_vip_code",
        "funPwd",
        "sport_vip_type",
        "sport_type",
        "sport_vip_status",
        "sport_surplus",
        "sport_vip_level",
        "sport_vip_autoRenew",
        "sport_vip_deadline",
        "sport_vip_code",
        "sportPwd",
        "dbDataVersion",
        "new_vip_data_list",
        "user_pitd",
        "user_agenttype",
        "province",
        "city",
        "pendant_info",
        "bind_type",
        "extend_user_info"
    };

    /**
     * Registration is a side effect of construction and binds this instance to the "user_tbl"
     * name, the same name the static query and insert calls use to build their URIs.
     */
    public UserTable(Context context) {
        this.context = context;
        QiyiContentProvider.register(context, "user_tbl", this);
        LogUtils2.log("PBUserTable--->", "PBUserTable register user_tbl");
    }

    /**
     * Answers false to the provider's end-of-registration hook; the only side effect is a log
     * line.
     */
    @Override // org.velreren.basecore.db.QiyiContentProvider.ITable
    public boolean endRegister() {
        LogUtils2.log("PBUserTable--->", "PBUserTable endRegister false");
        return false;
    }

    /**
     * Builds the full current schema in one statement, so a fresh database already has every
     * column that onUpgrade would otherwise add. Index 0 is the integer primary key, indexes 3, 8
     * and 51 are integer, 9 is datetime and all others are text. Index 2 is spelled out literally
     * as userPwd rather than read from COLUMNS, so the literal and the array entry have to stay
     * identical.
     */
    @Override // org.velreren.basecore.db.QiyiContentProvider.ITable
    public void onCreate(SQLiteDatabase db, QiyiContentProvider.DatabaseHelper.SqlExecutor at) {
        LogUtils2.log("PBUserTable--->", "PBUserTable onCreate");
        at.execSQL(db, "create table user_tbl(id integer primary key, " + COLUMNS[1] + " text,userPwd text," + COLUMNS[3] + " integer," + COLUMNS[4] + " text," + COLUMNS[5] + " text," + COLUMNS[6] + " text," + COLUMNS[7] + " text," + COLUMNS[8] + " integer," + COLUMNS[9] + " datetime," + COLUMNS[10] + " text," + COLUMNS[11] + " text," + COLUMNS[12] + " text," + COLUMNS[13] + " text," + COLUMNS[14] + " text," + COLUMNS[15] + " text," + COLUMNS[16] + " text," + COLUMNS[17] + " text," + COLUMNS[18] + " text," + COLUMNS[19] + " text," + COLUMNS[20] + " text," + COLUMNS[21] + " text," + COLUMNS[22] + " text," + COLUMNS[23] + " text," + COLUMNS[24] + " text," + COLUMNS[25] + " text," + COLUMNS[26] + " text," + COLUMNS[27] + " text," + COLUMNS[28] + " text," + COLUMNS[29] + " text," + COLUMNS[30] + " text," + COLUMNS[31] + " text," + COLUMNS[32] + " text," + COLUMNS[33] + " text," + COLUMNS[34] + " text," + COLUMNS[35] + " text," + COLUMNS[36] + " text," + COLUMNS[37] + " text," + COLUMNS[38] + " text," + COLUMNS[39] + " text," + COLUMNS[40] + " text," + COLUMNS[41] + " text," + COLUMNS[42] + " text," + COLUMNS[43] + " text," + COLUMNS[44] + " text," + COLUMNS[45] + " text," + COLUMNS[46] + " text," + COLUMNS[47] + " text," + COLUMNS[48] + " text," + COLUMNS[49] + " text," + COLUMNS[50] + " text," + COLUMNS[51] + " integer," + COLUMNS[52] + " text," + COLUMNS[53] + " text," + COLUMNS[54] + " text," + COLUMNS[55] + " text," + COLUMNS[56] + " text," + COLUMNS[57] + " text," + COLUMNS[58] + " text," + COLUMNS[59] + " text);");
    }

    /**
     * Runs every column addition newer than oldVersion. The blocks are cumulative, not exclusive,
     * so an old database passes through each later block in order. For oldVersion 99, the blocks
     * for ≤99, ≤100, <108, <110 and <111 run and add indexes 52 to 59; newVersion is not
     * consulted. Each block has its own try, so an SQLException such as an already existing column
     * is logged and the next block still runs. Statements after the failing one in the same block
     * are skipped.
     */
    @Override // org.velreren.basecore.db.QiyiContentProvider.ITable
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.SqlExecutor at) {
        LogUtils2.log("PBUserTable--->", "oldVersion is : " + oldVersion);
        // Versions up to 50 lack the phone column. This is the oldest step handled here, and every
        // later block also runs for such a database.
        if (oldVersion <= 50) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[18] + " text");
            } catch (SQLException e) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table ", "user_tbl", " error!");
            }
        }
        if (oldVersion <= 51) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[19] + " text");
            } catch (SQLException e2) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e2);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table ", "user_tbl", " error!");
            }
        }
        if (oldVersion <= 64) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[20] + " text");
            } catch (SQLException e3) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e3);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table ", "user_tbl", " error!");
            }
        }
        // Both statements share one try, so if adding email fails, autoRenew is not attempted in
        // this pass.
        if (oldVersion <= 71) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[21] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[22] + " text");
            } catch (SQLException e4) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e4);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table ", "user_tbl", " error!");
            }
        }
        // Adds the nine tennis columns, indexes 23 through 31, in array order; a failure on any
        // one of them stops the rest of this block.
        if (oldVersion <= 73) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[23] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[24] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[25] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[26] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[27] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[28] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[29] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[30] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[31] + " text");
            } catch (SQLException e5) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e5);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table ", "user_tbl", " error!");
            }
        }
        if (oldVersion <= 77) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[32] + " text");
            } catch (SQLException e6) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e6);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table ", "user_tbl", " error!");
            }
        }
        // Adds indexes 33 through 41 for the fun VIP fields, ending with funPwd, which holds that
        // VIP's "status,validity" pair.
        if (oldVersion <= 79) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[33] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[34] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[35] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[36] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[37] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[38] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[39] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[40] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[41] + " text");
            } catch (SQLException e7) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e7);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table for fun", "user_tbl", " error!");
            }
        }
        // Adds indexes 42 through 50 for the sport VIP fields, ending with sportPwd, which holds
        // the sport pair.
        if (oldVersion <= 83) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[42] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[43] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[44] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[45] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[46] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[47] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[48] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[49] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[50] + " text");
            } catch (SQLException e8) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e8);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table for sport", "user_tbl", " error!");
            }
        }
        // The data version column is integer, as in the create statement. Rows that existed before
        // this step hold no stored 980, so the readers leave their name, phone and email as
        // stored.
        if (oldVersion <= 86) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[51] + " integer");
            } catch (SQLException e9) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e9);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table for dbDataVersion", "user_tbl", " error!");
            }
        }
        // Adds the vip list JSON column at index 52 and the two string columns at indexes 53 and
        // 54.
        if (oldVersion <= 99) {
            try {
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[52] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[53] + " text");
                at.execSQL(db, "alter table user_tbl add column " + COLUMNS[54] + " text");
            } catch (SQLException e10) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e10);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table for dbDataVersion", "user_tbl", " error!");
            }
        }
        // These names are written literally but equal COLUMNS[55] and COLUMNS[56], which the
        // readers and toMap use for ip and region.
        if (oldVersion <= 100) {
            try {
                at.execSQL(db, "alter table user_tbl add column province text");
                at.execSQL(db, "alter table user_tbl add column city text");
            } catch (SQLException e11) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e11);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table for TABLE_COLUMN_55", "user_tbl", " error!");
            }
        }
        // From this step on the test is strict: oldVersion 107 still adds pendant_info, 108 does
        // not. The literal equals COLUMNS[57], which is read back as mobileArea.
        if (oldVersion < 108) {
            try {
                at.execSQL(db, "alter table user_tbl add column pendant_info text");
            } catch (SQLException e12) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e12);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table for TABLE_COLUMN_57", "user_tbl", " error!");
            }
        }
        // bind_type is COLUMNS[58], which maps to zone on both read and write.
        if (oldVersion < 110) {
            try {
                at.execSQL(db, "alter table user_tbl add column bind_type text");
            } catch (SQLException e13) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e13);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table for TABLE_COLUMN_58", "user_tbl", " error!");
            }
        }
        // extend_user_info is COLUMNS[59], the JSON object holding the join time, the degrade flag
        // and the encrypted uid.
        if (oldVersion < 111) {
            try {
                at.execSQL(db, "alter table user_tbl add column extend_user_info text");
            } catch (SQLException e14) {
                ExceptionUtils.logTaggedException("PBUserTable--->", e14);
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", "alter table for TABLE_COLUMN_59", "user_tbl", " error!");
            }
        }
    }

    /**
     * Matches rows on the userAccount column whatever values are passed; only getSelectionArgs
     * reads the values.
     */
    @Override // org.velreren.basecore.db.QiyiContentProvider.ITable
    public String getSelection(ContentValues values) {
        return COLUMNS[1] + " = ?";
    }

    /**
     * Supplies the single argument for that selection from the userAccount entry. values.get
     * returns an Object, and String.valueOf turns an absent entry into the text "null" instead of
     * failing. Values built by toMap hold the encrypted account name there whenever encryption
     * succeeded, so the match compares stored forms, not plaintext.
     */
    @Override // org.velreren.basecore.db.QiyiContentProvider.ITable
    public String[] getSelectionArgs(ContentValues values) {
        return new String[]{String.valueOf(values.get(COLUMNS[1]))};
    }

    /**
     * Returns the current user, preferring the cached JSON copy and falling back to the newest
     * database row. When fromUI is true the provider query is skipped, so a cache miss yields an
     * empty UserInfo with a fresh LoginResponse. The result is never null, because every path
     * returns either a mapped user or a new UserInfo.
     */
    static UserInfo getLatestActiveUser(boolean fromUI) {
        // jsonToUser yields null for a missing or empty cache, and only that case goes on to the
        // database.
        UserInfo userInfo = jsonToUser(UserSpStore.getCacheUserInfo());
        if (userInfo != null) {
            LogUtils2.log("PBUserTable--->", "getLatestActiveUser from sp success");
            return userInfo;
        }
        UserInfo userInfo2 = new UserInfo();
        Cursor cursor = null;
        try {
            // With fromUI true the cursor stays null, and the code below treats that the same way
            // as a failed query.
            if (!fromUI) {
                ContentResolver contentResolver = PassportFacade.getContext().getContentResolver();
                Uri uriC = QiyiContentProvider.createUri("user_tbl");
                String[] strArr = COLUMNS;
                // Sorting by update_time descending, with "limit 1" appended to the sort clause,
                // returns just the newest row. toMap writes that column with the fixed-width
                // pattern "yyyy-MM-dd HH:mm:ss", so a later save sorts first.
                cursor = contentResolver.query(uriC, strArr, null, null, strArr[9] + " desc limit 1");
            }
            LogUtils2.log("PBUserTable--->", "getLatestActiveUser  cursor success");
        } catch (SecurityException e) {
            ExceptionUtils.logException(e);
            LogUtils2.log("PBUserTable--->", "getLatestActiveUser SecurityException : " + e.getMessage());
        } catch (SQLException e2) {
            ExceptionUtils.logException(e2);
            LogUtils2.log("PBUserTable--->", "getLatestActiveUser SQLException : " + e2.getMessage());
        } catch (RuntimeException e3) {
            ExceptionUtils.logException(e3);
            LogUtils2.log("PBUserTable--->", "getLatestActiveUser RuntimeException : " + e3.getMessage());
        }
        // Only the first row of a cursor is read. An empty result leaves userInfo2 as the bare new
        // UserInfo, and unlike the null-cursor branch below, this path does not call
        // setLoginResponse on it.
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    LogUtils2.log("PBUserTable--->", "cursor.moveToNext()");
                    userInfo2 = cursorToUser(cursor);
                }
            } catch (Throwable th) {
                ExceptionUtils.logThrowable(th);
                LogUtils2.log("PBUserTable--->", th.getMessage());
            } finally {
                cursor.close();
            }
        } else {
            userInfo2.setLoginResponse(new UserInfo.LoginResponse());
        }
        LogUtils2.log("PBUserTable--->", "getLatestActiveUser is : " + userInfo2);
        return userInfo2;
    }

    /**
     * Maps the current cursor row onto a new UserInfo and attaches a new LoginResponse first, so
     * callers can call getLoginResponse even for a null cursor. Columns are found by name through
     * getColumnIndex, so the order of the projection does not matter, but every name read here
     * must be part of it. The reads mirror toMap's writes index for index, including decryption of
     * indexes 1, 18 and 21 when the version is 980.
     */
    protected static UserInfo cursorToUser(Cursor cursor) {
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginResponse(new UserInfo.LoginResponse());
        if (cursor != null) {
            // The data version is read before anything else because every decryption below depends
            // on it. It is copied to authCode so the model carries the version it was loaded with.
            int iParseInt = cursor.getInt(cursor.getColumnIndex(COLUMNS[51]));
            userInfo.setAuthCode(iParseInt);
            LogUtils2.log("PBUserTable--->", "dbDataVersion: " + iParseInt);
            String str = cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
            // rows written with data version 980 hold encrypted sensitive columns
            if (iParseInt == 980 && !StringUtils.isEmpty(str)) {
                // If decryption returns empty, the stored text is kept as it is, so a name that
                // toMap could not encrypt and saved in plain form still loads.
                String strDecrypt = PsdkCrypto.decrypt(str);
                if (!StringUtils.isEmpty(strDecrypt)) {
                    str = strDecrypt;
                }
            }
            userInfo.setLastUname(str);
            // icon lives in the icon column and areaCode in area_code because toMap writes
            // them there.
            userInfo.setIcon(cursor.getString(cursor.getColumnIndex(COLUMNS[10])));
            userInfo.setAreaCode(cursor.getString(cursor.getColumnIndex(COLUMNS[19])));
            userInfo.setCurrentDayDownloadCount(cursor.getInt(cursor.getColumnIndex(COLUMNS[3])));
            // The stored integer is the enum ordinal written by toMap and indexes straight into
            // values(), so reordering the UserStatus constants would change what saved rows mean.
            userInfo.setUserStatus(UserInfo.UserStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMNS[8]))]);
            // uid, uname and cookie_qencry are stored and read back without encryption.
            userInfo.getLoginResponse().setUid(cursor.getString(cursor.getColumnIndex(COLUMNS[4])));
            UserInfo.LoginResponse loginResponse = userInfo.getLoginResponse();
            String[] strArr = COLUMNS;
            loginResponse.uname = cursor.getString(cursor.getColumnIndex(strArr[5]));
            userInfo.getLoginResponse().cookieQencry = cursor.getString(cursor.getColumnIndex(strArr[6]));
            // icon and areaCode read columns 10 and 19, which toMap fills only from UserInfo's icon and
            // areaCode. After a round trip, the two icons and the two area codes are equal.
            userInfo.getLoginResponse().icon = cursor.getString(cursor.getColumnIndex(strArr[10]));
            // education is read from index 32, the gender column, which is the same index toMap
            // writes it to.
            userInfo.getLoginResponse().education = cursor.getString(cursor.getColumnIndex(strArr[32]));
            userInfo.getLoginResponse().areaCode = cursor.getString(cursor.getColumnIndex(strArr[19]));
            // ip and region use the province and city columns, indexes 55 and 56, as toMap writes
            // them.
            userInfo.getLoginResponse().ip = cursor.getString(cursor.getColumnIndex(strArr[55]));
            userInfo.getLoginResponse().region = cursor.getString(cursor.getColumnIndex(strArr[56]));
            String string = cursor.getString(cursor.getColumnIndex(strArr[18]));
            if (iParseInt == 980 && !StringUtils.isEmpty(string)) {
                String strDecrypt2 = PsdkCrypto.decrypt(string);
                if (!StringUtils.isEmpty(strDecrypt2)) {
                    string = strDecrypt2;
                }
            }
            // phoneNumber and userPhone come from the same column. toMap lets a non-empty userPhone
            // overwrite phoneNumber there, so after a reload both hold the value written from
            // userPhone.
            userInfo.getLoginResponse().phoneNumber = string;
            userInfo.setUserPhone(string);
            String string2 = cursor.getString(cursor.getColumnIndex(strArr[21]));
            if (iParseInt == 980 && !StringUtils.isEmpty(string2)) {
                String strDecrypt3 = PsdkCrypto.decrypt(string2);
                if (!StringUtils.isEmpty(strDecrypt3)) {
                    string2 = strDecrypt3;
                }
            }
            // LoginResponse's and UserInfo's emailAddress share column 21 in the same way, UserInfo's taking precedence
            // when written.
            userInfo.getLoginResponse().emailAddress = string2;
            userInfo.setEmailAddress(string2);
            userInfo.getLoginResponse().vip = new UserInfo.Vip();
            // The main VIP fields come from separate columns, except status and validity, which
            // are split from the single pair stored at index 2.
            userInfo.getLoginResponse().vip.deadline = cursor.getString(cursor.getColumnIndex(strArr[7]));
            userInfo.getLoginResponse().vip.code = cursor.getString(cursor.getColumnIndex(strArr[11]));
            userInfo.getLoginResponse().vip.vType = cursor.getString(cursor.getColumnIndex(strArr[12]));
            userInfo.getLoginResponse().vip.type = cursor.getString(cursor.getColumnIndex(strArr[13]));
            userInfo.getLoginResponse().vip.level = cursor.getString(cursor.getColumnIndex(strArr[20]));
            userInfo.getLoginResponse().vip.autoRenew = cursor.getString(cursor.getColumnIndex(strArr[22]));
            // Both calls read index 2, which vipToString wrote as "status,validity". For example,
            // "1,30" gives status "1" and validity "30", while an empty or comma-less value gives
            // empty strings for both.
            userInfo.getLoginResponse().vip.status = getFirstSegment(cursor.getString(cursor.getColumnIndex(strArr[2])));
            userInfo.getLoginResponse().vip.validity = getSecondSegment(cursor.getString(cursor.getColumnIndex(strArr[2])));
            userInfo.getLoginResponse().tennisVip = new UserInfo.TennisVip();
            // Indexes 25 and 26 are not read for the tennis VIP; its status and validity come from
            // the pair at index 31 instead.
            userInfo.getLoginResponse().tennisVip.name = cursor.getString(cursor.getColumnIndex(strArr[23]));
            userInfo.getLoginResponse().tennisVip.type = cursor.getString(cursor.getColumnIndex(strArr[24]));
            userInfo.getLoginResponse().tennisVip.status = getFirstSegment(cursor.getString(cursor.getColumnIndex(strArr[31])));
            userInfo.getLoginResponse().tennisVip.validity = getSecondSegment(cursor.getString(cursor.getColumnIndex(strArr[31])));
            userInfo.getLoginResponse().tennisVip.level = cursor.getString(cursor.getColumnIndex(strArr[27]));
            userInfo.getLoginResponse().tennisVip.autoRenew = cursor.getString(cursor.getColumnIndex(strArr[28]));
            userInfo.getLoginResponse().tennisVip.deadline = cursor.getString(cursor.getColumnIndex(strArr[29]));
            userInfo.getLoginResponse().tennisVip.code = cursor.getString(cursor.getColumnIndex(strArr[30]));
            // The fun VIP follows the tennis layout shifted by ten: the pair is at 41, level
            // through code are at 37 to 40, and 35 and 36 are not read.
            userInfo.getLoginResponse().funVip = new UserInfo.FunVip();
            userInfo.getLoginResponse().funVip.name = cursor.getString(cursor.getColumnIndex(strArr[33]));
            userInfo.getLoginResponse().funVip.type = cursor.getString(cursor.getColumnIndex(strArr[34]));
            userInfo.getLoginResponse().funVip.status = getFirstSegment(cursor.getString(cursor.getColumnIndex(strArr[41])));
            userInfo.getLoginResponse().funVip.validity = getSecondSegment(cursor.getString(cursor.getColumnIndex(strArr[41])));
            userInfo.getLoginResponse().funVip.level = cursor.getString(cursor.getColumnIndex(strArr[37]));
            userInfo.getLoginResponse().funVip.autoRenew = cursor.getString(cursor.getColumnIndex(strArr[38]));
            userInfo.getLoginResponse().funVip.deadline = cursor.getString(cursor.getColumnIndex(strArr[39]));
            userInfo.getLoginResponse().funVip.code = cursor.getString(cursor.getColumnIndex(strArr[40]));
            // The sport VIP repeats the layout nine columns further on: the pair is at 50, level
            // through code are at 46 to 49, and 44 and 45 are not read.
            userInfo.getLoginResponse().sportVip = new UserInfo.SportVip();
            userInfo.getLoginResponse().sportVip.name = cursor.getString(cursor.getColumnIndex(strArr[42]));
            userInfo.getLoginResponse().sportVip.type = cursor.getString(cursor.getColumnIndex(strArr[43]));
            userInfo.getLoginResponse().sportVip.status = getFirstSegment(cursor.getString(cursor.getColumnIndex(strArr[50])));
            userInfo.getLoginResponse().sportVip.validity = getSecondSegment(cursor.getString(cursor.getColumnIndex(strArr[50])));
            userInfo.getLoginResponse().sportVip.level = cursor.getString(cursor.getColumnIndex(strArr[46]));
            userInfo.getLoginResponse().sportVip.autoRenew = cursor.getString(cursor.getColumnIndex(strArr[47]));
            userInfo.getLoginResponse().sportVip.deadline = cursor.getString(cursor.getColumnIndex(strArr[48]));
            userInfo.getLoginResponse().sportVip.code = cursor.getString(cursor.getColumnIndex(strArr[49]));
            // The vip list is stored as a JSON array string. jsonToVipList turns an empty or
            // malformed value into an empty list, so vipList is never null after this line.
            userInfo.getLoginResponse().vipList = jsonToVipList(cursor.getString(cursor.getColumnIndex(strArr[52])));
            userInfo.getLoginResponse().weibo = cursor.getString(cursor.getColumnIndex(strArr[53]));
            userInfo.getLoginResponse().wechat = cursor.getString(cursor.getColumnIndex(strArr[54]));
            // mobileArea and zone come from the pendant_info and bind_type columns, indexes 57 and
            // 58.
            userInfo.getLoginResponse().mobileArea = cursor.getString(cursor.getColumnIndex(strArr[57]));
            userInfo.getLoginResponse().zone = cursor.getString(cursor.getColumnIndex(strArr[58]));
            // Index 59 holds the JSON object toMap builds from the join time, the degrade flag and
            // the encrypted uid; parseJsonObject returns null for an empty or unparsable value.
            // isPasswordSet is read from key_degrade with a default of false, and the encrypted
            // uid defaults to an empty string.
            JSONObject jSONObjectParseJsonObject = parseJsonObject(cursor.getString(cursor.getColumnIndex(strArr[59])));
            userInfo.getLoginResponse().registerTime = JsonUtils.getLong(jSONObjectParseJsonObject, "key_jointime");
            userInfo.getLoginResponse().isPasswordSet = JsonUtils.getBoolean(jSONObjectParseJsonObject, "key_degrade", false);
            userInfo.getLoginResponse().setEncryptedUid(JsonUtils.getString(jSONObjectParseJsonObject, "key_enc_uid", ""));
            LogUtils2.log("PBUserTable--->", "cursor2User success");
        }
        return userInfo;
    }

    /**
     * Builds a UserInfo from a cached JSON object whose keys are the column names that toMap
     * produces, using the same version-gated decryption as cursorToUser. It returns null rather
     * than an empty user when the object is null or has no keys, and getLatestActiveUser takes
     * that null as the signal to try the database.
     */
    static UserInfo jsonToUser(JSONObject jSONObject) {
        if (jSONObject == null || jSONObject.length() == 0) {
            LogUtils2.log("PBUserTable--->", "cursor2UserFromJson failed, as json is null or length == 0");
            return null;
        }
        UserInfo userInfo = new UserInfo();
        String string;
        int iInt = JsonUtils.getInt(jSONObject, COLUMNS[51]);
        userInfo.setAuthCode(iInt);
        LogUtils2.log("PBUserTable--->", "dbDataVersion: " + iInt);
        String strString = JsonUtils.getString(jSONObject, COLUMNS[1]);
        if (iInt == 980 && !StringUtils.isEmpty(strString)) {
            String strDecrypt = PsdkCrypto.decrypt(strString);
            if (!StringUtils.isEmpty(strDecrypt)) {
                strString = strDecrypt;
            }
        }
        userInfo.setLastUname(strString);
        userInfo.setIcon(JsonUtils.getString(jSONObject, COLUMNS[10]));
        userInfo.setAreaCode(JsonUtils.getString(jSONObject, COLUMNS[19]));
        userInfo.setCurrentDayDownloadCount(JsonUtils.getInt(jSONObject, COLUMNS[3]));
        // As in cursorToUser, the status integer is treated as an ordinal of UserStatus and used
        // as an array index.
        userInfo.setUserStatus(UserInfo.UserStatus.values()[JsonUtils.getInt(jSONObject, COLUMNS[8])]);
        // Here the LoginResponse is attached after the top-level fields are set, whereas
        // cursorToUser attaches it first. In both cases it exists before any of its own fields are
        // written.
        userInfo.setLoginResponse(new UserInfo.LoginResponse());
        userInfo.getLoginResponse().setUid(JsonUtils.getString(jSONObject, COLUMNS[4]));
        UserInfo.LoginResponse loginResponse = userInfo.getLoginResponse();
        String[] strArr = COLUMNS;
        loginResponse.uname = JsonUtils.getString(jSONObject, strArr[5]);
        userInfo.getLoginResponse().cookieQencry = JsonUtils.getString(jSONObject, strArr[6]);
        userInfo.getLoginResponse().icon = JsonUtils.getString(jSONObject, strArr[10]);
        userInfo.getLoginResponse().education = JsonUtils.getString(jSONObject, strArr[32]);
        userInfo.getLoginResponse().areaCode = JsonUtils.getString(jSONObject, strArr[19]);
        userInfo.getLoginResponse().ip = JsonUtils.getString(jSONObject, strArr[55]);
        userInfo.getLoginResponse().region = JsonUtils.getString(jSONObject, strArr[56]);
        String strString2 = JsonUtils.getString(jSONObject, strArr[18]);
        // This condition is the negation of the one used for name and email, but the outcome is
        // the same. The raw text is kept unless the version is 980 and the text is non-empty, and
        // a decryption that returns empty also falls back to the raw text.
        if (iInt != 980 || StringUtils.isEmpty(strString2)) {
            string = strString2;
        } else {
            string = PsdkCrypto.decrypt(strString2);
            if (StringUtils.isEmpty(string)) {
                string = strString2;
            }
        }
        userInfo.getLoginResponse().phoneNumber = string;
        userInfo.setUserPhone(string);
        String strString3 = JsonUtils.getString(jSONObject, strArr[21]);
        if (iInt == 980 && !StringUtils.isEmpty(strString3)) {
            String strDecrypt2 = PsdkCrypto.decrypt(strString3);
            if (!StringUtils.isEmpty(strDecrypt2)) {
                strString3 = strDecrypt2;
            }
        }
        userInfo.getLoginResponse().emailAddress = strString3;
        userInfo.setEmailAddress(strString3);
        userInfo.getLoginResponse().vip = new UserInfo.Vip();
        userInfo.getLoginResponse().vip.deadline = JsonUtils.getString(jSONObject, strArr[7]);
        userInfo.getLoginResponse().vip.code = JsonUtils.getString(jSONObject, strArr[11]);
        userInfo.getLoginResponse().vip.vType = JsonUtils.getString(jSONObject, strArr[12]);
        userInfo.getLoginResponse().vip.type = JsonUtils.getString(jSONObject, strArr[13]);
        userInfo.getLoginResponse().vip.level = JsonUtils.getString(jSONObject, strArr[20]);
        userInfo.getLoginResponse().vip.autoRenew = JsonUtils.getString(jSONObject, strArr[22]);
        // Status and validity are split from the "status,validity" pair stored under the userPwd
        // key, just as cursorToUser does for the row.
        userInfo.getLoginResponse().vip.status = getFirstSegment(JsonUtils.getString(jSONObject, strArr[2]));
        userInfo.getLoginResponse().vip.validity = getSecondSegment(JsonUtils.getString(jSONObject, strArr[2]));
        userInfo.getLoginResponse().tennisVip = new UserInfo.TennisVip();
        userInfo.getLoginResponse().tennisVip.name = JsonUtils.getString(jSONObject, strArr[23]);
        userInfo.getLoginResponse().tennisVip.type = JsonUtils.getString(jSONObject, strArr[24]);
        userInfo.getLoginResponse().tennisVip.status = getFirstSegment(JsonUtils.getString(jSONObject, strArr[31]));
        userInfo.getLoginResponse().tennisVip.validity = getSecondSegment(JsonUtils.getString(jSONObject, strArr[31]));
        userInfo.getLoginResponse().tennisVip.level = JsonUtils.getString(jSONObject, strArr[27]);
        userInfo.getLoginResponse().tennisVip.autoRenew = JsonUtils.getString(jSONObject, strArr[28]);
        userInfo.getLoginResponse().tennisVip.deadline = JsonUtils.getString(jSONObject, strArr[29]);
        userInfo.getLoginResponse().tennisVip.code = JsonUtils.getString(jSONObject, strArr[30]);
        userInfo.getLoginResponse().funVip = new UserInfo.FunVip();
        userInfo.getLoginResponse().funVip.name = JsonUtils.getString(jSONObject, strArr[33]);
        userInfo.getLoginResponse().funVip.type = JsonUtils.getString(jSONObject, strArr[34]);
        userInfo.getLoginResponse().funVip.status = getFirstSegment(JsonUtils.getString(jSONObject, strArr[41]));
        userInfo.getLoginResponse().funVip.validity = getSecondSegment(JsonUtils.getString(jSONObject, strArr[41]));
        userInfo.getLoginResponse().funVip.level = JsonUtils.getString(jSONObject, strArr[37]);
        userInfo.getLoginResponse().funVip.autoRenew = JsonUtils.getString(jSONObject, strArr[38]);
        userInfo.getLoginResponse().funVip.deadline = JsonUtils.getString(jSONObject, strArr[39]);
        userInfo.getLoginResponse().funVip.code = JsonUtils.getString(jSONObject, strArr[40]);
        userInfo.getLoginResponse().sportVip = new UserInfo.SportVip();
        userInfo.getLoginResponse().sportVip.name = JsonUtils.getString(jSONObject, strArr[42]);
        userInfo.getLoginResponse().sportVip.type = JsonUtils.getString(jSONObject, strArr[43]);
        userInfo.getLoginResponse().sportVip.status = getFirstSegment(JsonUtils.getString(jSONObject, strArr[50]));
        userInfo.getLoginResponse().sportVip.validity = getSecondSegment(JsonUtils.getString(jSONObject, strArr[50]));
        userInfo.getLoginResponse().sportVip.level = JsonUtils.getString(jSONObject, strArr[46]);
        userInfo.getLoginResponse().sportVip.autoRenew = JsonUtils.getString(jSONObject, strArr[47]);
        userInfo.getLoginResponse().sportVip.deadline = JsonUtils.getString(jSONObject, strArr[48]);
        userInfo.getLoginResponse().sportVip.code = JsonUtils.getString(jSONObject, strArr[49]);
        userInfo.getLoginResponse().vipList = jsonToVipList(JsonUtils.getString(jSONObject, strArr[52]));
        userInfo.getLoginResponse().weibo = JsonUtils.getString(jSONObject, strArr[53]);
        userInfo.getLoginResponse().wechat = JsonUtils.getString(jSONObject, strArr[54]);
        userInfo.getLoginResponse().mobileArea = JsonUtils.getString(jSONObject, strArr[57]);
        userInfo.getLoginResponse().zone = JsonUtils.getString(jSONObject, strArr[58]);
        // extend_user_info arrives as a JSON string inside the cached object, so it needs a second
        // parse before its three keys can be read.
        JSONObject jSONObjectParseJsonObject = parseJsonObject(JsonUtils.getString(jSONObject, strArr[59]));
        userInfo.getLoginResponse().registerTime = JsonUtils.getLong(jSONObjectParseJsonObject, "key_jointime");
        userInfo.getLoginResponse().isPasswordSet = JsonUtils.getBoolean(jSONObjectParseJsonObject, "key_degrade", false);
        userInfo.getLoginResponse().setEncryptedUid(JsonUtils.getString(jSONObjectParseJsonObject, "key_enc_uid", ""));
        LogUtils2.log("PBUserTable--->", "cursor2UserFromJson success");
        return userInfo;
    }

    /**
     * Serialises the vip list into a JSON array string whose fixed key names jsonToVipList reads
     * back. A null or empty list gives "", which jsonToVipList in turn reads as an empty list. A
     * two-entry list gives a two-element array, with validity stored under key_surplus and
     * expireInfo under key_superscript.
     */
    public static String vipListToJson(List<UserInfo.VipListBean> list) {
        if (list == null || list.size() <= 0) {
            return "";
        }
        JSONArray jSONArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jSONObject = new JSONObject();
            UserInfo.VipListBean vipListBean = list.get(i);
            try {
                jSONObject.put("key_code", vipListBean.code);
                jSONObject.put("key_msg", vipListBean.msg);
                jSONObject.put("key_autorenew", vipListBean.autoRenew);
                jSONObject.put("key_level", vipListBean.level);
                jSONObject.put("key_paid_sign", vipListBean.paidSign);
                jSONObject.put("key_vip_type", vipListBean.vType);
                jSONObject.put("key_pay_type", vipListBean.payType);
                jSONObject.put("key_status", vipListBean.status);
                jSONObject.put("key_type", vipListBean.type);
                jSONObject.put("key_surplus", vipListBean.validity);
                jSONObject.put("key_year_expire", vipListBean.yearExpire);
                jSONObject.put("key_deadline", vipListBean.deadline);
                jSONObject.put("key_superscript", vipListBean.expireInfo);
                jSONObject.put("key_longest_deadline", vipListBean.longestDeadline);
                // Each object is added to the array only after all of its puts succeed. An entry
                // whose put throws is logged and left out, and later entries are still written.
                jSONArray.put(jSONObject);
            } catch (JSONException e) {
                LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", e);
            }
        }
        return String.valueOf(jSONArray);
    }

    /**
     * Returns the text before the first comma, which is the status half of a pair written by the
     * four ToString helpers. "1,30" gives "1" and "1,30,x" gives "1", while null, empty or
     * comma-less input gives "".
     */
    public static String getFirstSegment(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        if (str.contains(",")) {
            return str.substring(0, str.indexOf(","));
        }
        return "";
    }

    /**
     * Returns everything after the first comma, which is the validity half. "1,30" gives "30",
     * "1,30,x" gives "30,x" and "1," gives "", and input without a comma gives "" rather than the
     * whole string.
     */
    public static String getSecondSegment(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        if (str.contains(",")) {
            return str.substring(str.indexOf(",") + 1);
        }
        return "";
    }

    /**
     * Returns null for empty text and for text that is not a JSON object, logging the parse error
     * instead of throwing.
     */
    private static JSONObject parseJsonObject(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            ExceptionUtils.logException(e);
            return null;
        }
    }

    /**
     * Rebuilds VipListBean entries from the array that vipListToJson writes. It always returns a
     * new CopyOnWriteArrayList, which is empty when the input is empty or cannot be parsed as a
     * JSON array.
     */
    public static List<UserInfo.VipListBean> jsonToVipList(String str) {
        if (StringUtils.isEmpty(str)) {
            return new CopyOnWriteArrayList<>();
        }
        try {
            JSONArray jSONArray = new JSONArray(str);
            List<UserInfo.VipListBean> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
            for (int i = 0; i < jSONArray.length(); i++) {
                UserInfo.VipListBean vipListBean = new UserInfo.VipListBean();
                // optJSONObject returns null, rather than throwing, for an element that is not a
                // JSON object.
                JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(i);
                vipListBean.code = JsonUtils.getString(jSONObjectOptJSONObject, "key_code");
                vipListBean.msg = JsonUtils.getString(jSONObjectOptJSONObject, "key_msg");
                vipListBean.autoRenew = JsonUtils.getString(jSONObjectOptJSONObject, "key_autorenew");
                vipListBean.level = JsonUtils.getString(jSONObjectOptJSONObject, "key_level");
                vipListBean.paidSign = JsonUtils.getString(jSONObjectOptJSONObject, "key_paid_sign");
                vipListBean.vType = JsonUtils.getString(jSONObjectOptJSONObject, "key_vip_type");
                vipListBean.payType = JsonUtils.getString(jSONObjectOptJSONObject, "key_pay_type");
                vipListBean.status = JsonUtils.getString(jSONObjectOptJSONObject, "key_status");
                vipListBean.type = JsonUtils.getString(jSONObjectOptJSONObject, "key_type");
                vipListBean.validity = JsonUtils.getString(jSONObjectOptJSONObject, "key_surplus");
                vipListBean.yearExpire = JsonUtils.getString(jSONObjectOptJSONObject, "key_year_expire");
                vipListBean.deadline = JsonUtils.getString(jSONObjectOptJSONObject, "key_deadline");
                // longestDeadline is the only numeric field in a bean and is read with getLong;
                // all the others are strings.
                vipListBean.longestDeadline = JsonUtils.getLong(jSONObjectOptJSONObject, "key_longest_deadline");
                vipListBean.expireInfo = JsonUtils.getString(jSONObjectOptJSONObject, "key_superscript");
                copyOnWriteArrayList.add(vipListBean);
            }
            return copyOnWriteArrayList;
        } catch (JSONException e) {
            LogUtils2.logFormatted("PASSPORT", "PBUserTable--->", e);
            return new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Returns the inserted row id, or -1 on a null user, when hasAnotherCache is true, or after a caught
     * exception. toMap fixes id to 1, so every insert targets the same primary key.
     */
    static long saveOrUpdate(UserInfo userInfo, boolean hasAnotherCache) {
        // Starts at -1, so the skipped and exception paths return it unchanged.
        long id = -1;
        if (userInfo == null) {
            LogUtils2.log("PBUserTable--->", "saveOrUpdate mUserInfo is null");
            return -1L;
        }
        LogUtils2.log("PBUserTable--->", "saveOrUpdate, hasAnotherCache is : " + hasAnotherCache);
        // This runs before the branch because toContentValues also writes the UserSpStore cache.
        // The cache is therefore updated even when hasAnotherCache is true and no insert happens.
        ContentValues contentValues = toContentValues(userInfo);
        try {
            if (hasAnotherCache) {
                LogUtils2.log("PBUserTable--->", "saveOrUpdate result is : -1");
            } else {
                // The inserted values carry id 1 from toMap, and parseId reads the row id from the
                // last path segment of the returned URI. A non-numeric segment raises
                // NumberFormatException, a subclass of IllegalArgumentException, so the first
                // catch handles it and id stays -1.
                id = ContentUris.parseId(PassportFacade.getContext().getContentResolver().insert(QiyiContentProvider.createUri("user_tbl"), contentValues));
                LogUtils2.log("PBUserTable--->", "saveOrUpdate result is : " + id);
            }
        } catch (IllegalArgumentException e) {
            ExceptionUtils.logTaggedException("PBUserTable--->", e);
            LogUtils2.log("PBUserTable--->", e.getMessage());
        } catch (NullPointerException e2) {
            ExceptionUtils.logTaggedException("PBUserTable--->", e2);
            LogUtils2.log("PBUserTable--->", e2.getMessage());
        } catch (SecurityException e3) {
            ExceptionUtils.logTaggedException("PBUserTable--->", e3);
            LogUtils2.log("PBUserTable--->", e3.getMessage());
        }
        return id;
    }

    /**
     * Packs the fun VIP status and validity into the "status,validity" pair stored in funPwd. If
     * both are empty the result is "". Otherwise the parts are simply concatenated, so status "1"
     * with validity "" gives "1,", and a null half becomes the text "null", which the segment
     * helpers later return as it is.
     */
    public static String funVipToString(UserInfo userInfo) {
        if (userInfo.getLoginResponse() == null || userInfo.getLoginResponse().funVip == null) {
            return "";
        }
        String status = userInfo.getLoginResponse().funVip.status;
        String validity = userInfo.getLoginResponse().funVip.validity;
        return (StringUtils.isEmpty(status) && StringUtils.isEmpty(validity)) ? "" : status + "," + validity;
    }

    /**
     * Packs the sport VIP pair the same way, for storage in sportPwd at index 50.
     */
    public static String sportVipToString(UserInfo userInfo) {
        if (userInfo.getLoginResponse() == null || userInfo.getLoginResponse().sportVip == null) {
            return "";
        }
        String status = userInfo.getLoginResponse().sportVip.status;
        String validity = userInfo.getLoginResponse().sportVip.validity;
        return (StringUtils.isEmpty(status) && StringUtils.isEmpty(validity)) ? "" : status + "," + validity;
    }

    /**
     * Packs the main VIP pair the same way, for storage in the userPwd column at index 2.
     */
    public static String vipToString(UserInfo userInfo) {
        if (userInfo.getLoginResponse() == null || userInfo.getLoginResponse().vip == null) {
            return "";
        }
        String status = userInfo.getLoginResponse().vip.status;
        String validity = userInfo.getLoginResponse().vip.validity;
        return (StringUtils.isEmpty(status) && StringUtils.isEmpty(validity)) ? "" : status + "," + validity;
    }

    /**
     * Packs the tennis VIP pair the same way, for storage in tennisPwd at index 31.
     */
    public static String tennisVipToString(UserInfo userInfo) {
        if (userInfo.getLoginResponse() == null || userInfo.getLoginResponse().tennisVip == null) {
            return "";
        }
        String status = userInfo.getLoginResponse().tennisVip.status;
        String validity = userInfo.getLoginResponse().tennisVip.validity;
        return (StringUtils.isEmpty(status) && StringUtils.isEmpty(validity)) ? "" : status + "," + validity;
    }

    /**
     * Builds the provider values from toMap and, as a side effect, passes the same map to
     * UserSpStore. That is why saveOrUpdate refreshes the cache even when it skips the insert.
     * Every value is a string, and null map values are copied in as null entries.
     */
    private static ContentValues toContentValues(UserInfo userInfo) {
        HashMap<String, String> mapToMap = toMap(userInfo);
        UserSpStore.saveUserInfo(mapToMap);
        ContentValues contentValues = new ContentValues();
        if (mapToMap.size() > 0) {
            for (String key : mapToMap.keySet()) {
                contentValues.put(key, mapToMap.get(key));
            }
        }
        return contentValues;
    }

    /**
     * Flattens a UserInfo into a map from column name to text, encrypting the account name, phone
     * and email and stamping version 980; it also sets the argument's authCode to 980. A null user
     * gives an empty map. A user without a LoginResponse still gets id, name, icon, area code, the
     * four VIP pairs, download count, the extra-info JSON, status, timestamp and the top-level
     * phone and email, but no uid, cookie or VIP detail columns.
     */
    static HashMap<String, String> toMap(UserInfo userInfo) {
        HashMap<String, String> map = new HashMap<>();
        if (userInfo != null) {
            // data version 980: sensitive columns below are stored encrypted
            userInfo.setAuthCode(980);
            map.put(COLUMNS[51], String.valueOf(userInfo.getAuthCode()));
            // The primary key is fixed to 1, so every save describes the same single row.
            map.put(COLUMNS[0], String.valueOf(1));
            String str = userInfo.getLastUname();
            if (!StringUtils.isEmpty(str)) {
                String strEncrypt = PsdkCrypto.encrypt(str);
                if (!StringUtils.isEmpty(strEncrypt)) {
                    str = strEncrypt;
                }
            }
            // A name that fails to encrypt is stored in plain form while the row is still marked
            // 980. On reading, the readers use the decrypted text only when it is non-empty and
            // otherwise keep the stored text.
            map.put(COLUMNS[1], str);
            map.put(COLUMNS[10], userInfo.getIcon());
            map.put(COLUMNS[19], userInfo.getAreaCode());
            // The four VIP pairs are always written; their helpers return "" when the
            // LoginResponse or the VIP object is missing.
            map.put(COLUMNS[2], vipToString(userInfo));
            map.put(COLUMNS[31], tennisVipToString(userInfo));
            map.put(COLUMNS[41], funVipToString(userInfo));
            map.put(COLUMNS[50], sportVipToString(userInfo));
            map.put(COLUMNS[3], String.valueOf(userInfo.getCurrentDayDownloadCount()));
            // These defaults feed the extra-info JSON when there is no LoginResponse, giving join
            // time 0, degrade false and an empty encrypted uid.
            long joinTime = 0;
            String encUid = "";
            boolean degrade = false;
            if (userInfo.getLoginResponse() != null) {
                map.put(COLUMNS[4], userInfo.getLoginResponse().getUid());
                map.put(COLUMNS[5], userInfo.getLoginResponse().uname);
                map.put(COLUMNS[6], userInfo.getLoginResponse().cookieQencry);
                map.put(COLUMNS[32], userInfo.getLoginResponse().education);
                map.put(COLUMNS[55], userInfo.getLoginResponse().ip);
                map.put(COLUMNS[56], userInfo.getLoginResponse().region);
                String phoneNumber = userInfo.getLoginResponse().phoneNumber;
                if (!StringUtils.isEmpty(phoneNumber)) {
                    String strEncrypt2 = PsdkCrypto.encrypt(phoneNumber);
                    if (!StringUtils.isEmpty(strEncrypt2)) {
                        phoneNumber = strEncrypt2;
                    }
                }
                // Column 18 may be replaced further down by the encrypted userPhone.
                map.put(COLUMNS[18], phoneNumber);
                String emailAddress = userInfo.getLoginResponse().emailAddress;
                if (!StringUtils.isEmpty(emailAddress)) {
                    String strEncrypt3 = PsdkCrypto.encrypt(emailAddress);
                    if (!StringUtils.isEmpty(strEncrypt3)) {
                        emailAddress = strEncrypt3;
                    }
                }
                map.put(COLUMNS[21], emailAddress);
                // Each VIP object's detail columns are written only when that object exists.
                // Otherwise those keys are absent from the map, and the insert values carry
                // nothing for them.
                if (userInfo.getLoginResponse().vip != null) {
                    map.put(COLUMNS[7], userInfo.getLoginResponse().vip.deadline);
                    map.put(COLUMNS[11], userInfo.getLoginResponse().vip.code);
                    map.put(COLUMNS[12], userInfo.getLoginResponse().vip.vType);
                    map.put(COLUMNS[13], userInfo.getLoginResponse().vip.type);
                    map.put(COLUMNS[20], userInfo.getLoginResponse().vip.level);
                    map.put(COLUMNS[22], userInfo.getLoginResponse().vip.autoRenew);
                }
                if (userInfo.getLoginResponse().tennisVip != null) {
                    map.put(COLUMNS[23], userInfo.getLoginResponse().tennisVip.name);
                    map.put(COLUMNS[24], userInfo.getLoginResponse().tennisVip.type);
                    map.put(COLUMNS[27], userInfo.getLoginResponse().tennisVip.level);
                    map.put(COLUMNS[28], userInfo.getLoginResponse().tennisVip.autoRenew);
                    map.put(COLUMNS[29], userInfo.getLoginResponse().tennisVip.deadline);
                    map.put(COLUMNS[30], userInfo.getLoginResponse().tennisVip.code);
                }
                if (userInfo.getLoginResponse().funVip != null) {
                    map.put(COLUMNS[33], userInfo.getLoginResponse().funVip.name);
                    map.put(COLUMNS[34], userInfo.getLoginResponse().funVip.type);
                    map.put(COLUMNS[37], userInfo.getLoginResponse().funVip.level);
                    map.put(COLUMNS[38], userInfo.getLoginResponse().funVip.autoRenew);
                    map.put(COLUMNS[39], userInfo.getLoginResponse().funVip.deadline);
                    map.put(COLUMNS[40], userInfo.getLoginResponse().funVip.code);
                }
                if (userInfo.getLoginResponse().sportVip != null) {
                    map.put(COLUMNS[42], userInfo.getLoginResponse().sportVip.name);
                    map.put(COLUMNS[43], userInfo.getLoginResponse().sportVip.type);
                    map.put(COLUMNS[46], userInfo.getLoginResponse().sportVip.level);
                    map.put(COLUMNS[47], userInfo.getLoginResponse().sportVip.autoRenew);
                    map.put(COLUMNS[48], userInfo.getLoginResponse().sportVip.deadline);
                    map.put(COLUMNS[49], userInfo.getLoginResponse().sportVip.code);
                }
                // vipListToJson returns "" for a null or empty list, so this column always
                // receives a string.
                map.put(COLUMNS[52], vipListToJson(userInfo.getLoginResponse().vipList));
                map.put(COLUMNS[53], userInfo.getLoginResponse().weibo);
                map.put(COLUMNS[54], userInfo.getLoginResponse().wechat);
                map.put(COLUMNS[57], userInfo.getLoginResponse().mobileArea);
                map.put(COLUMNS[58], userInfo.getLoginResponse().zone);
                joinTime = userInfo.getLoginResponse().registerTime;
                degrade = userInfo.getLoginResponse().isPasswordSet;
                encUid = userInfo.getLoginResponse().getEncryptedUid();
            }
            JSONObject jSONObject = new JSONObject();
            // The object is stored as its string form. If a put fails, this key is skipped
            // entirely and index 59 is missing from the map.
            try {
                jSONObject.put("key_jointime", joinTime);
                jSONObject.put("key_degrade", degrade);
                jSONObject.put("key_enc_uid", encUid);
                map.put(COLUMNS[59], String.valueOf(jSONObject));
            } catch (JSONException e) {
                ExceptionUtils.logException(e);
            }
            // Status is stored as its enum ordinal, which is the form the readers index back into
            // UserStatus.values().
            map.put(COLUMNS[8], String.valueOf(userInfo.getUserStatus().ordinal()));
            // The save time is formatted with the device's default locale and time zone;
            // getLatestActiveUser sorts by this text to find the newest row.
            map.put(COLUMNS[9], new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            // This must run after the LoginResponse block so that a non-empty, successfully
            // encrypted userPhone wins column 18. Otherwise the phoneNumber value stays.
            String userPhone = userInfo.getUserPhone();
            if (!StringUtils.isEmpty(userPhone)) {
                String strEncrypt4 = PsdkCrypto.encrypt(userPhone);
                if (!StringUtils.isEmpty(strEncrypt4)) {
                    map.put(COLUMNS[18], strEncrypt4);
                }
            }
            // This follows the same order rule as userPhone: a non-empty, encrypted UserInfo emailAddress
            // overwrites the LoginResponse one in column 21.
            String userEmail = userInfo.getEmailAddress();
            if (!StringUtils.isEmpty(userEmail)) {
                String strEncrypt5 = PsdkCrypto.encrypt(userEmail);
                if (!StringUtils.isEmpty(strEncrypt5)) {
                    map.put(COLUMNS[21], strEncrypt5);
                }
            }
        }
        return map;
    }
}
