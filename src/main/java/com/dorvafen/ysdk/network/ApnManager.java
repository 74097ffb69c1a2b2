/*
 * Switches the device's preferred mobile APN through the telephony carriers content provider.
 * setApn is the entry point. It reads the mobile network's extra info as the active APN name and
 * stops early if that already matches the request. Otherwise it looks for a row whose apn column
 * equals the request, inserts one if none exists, and writes that row's _id to the preferapn URI.
 * Inserted rows take their MCC, MNC and numeric fields from the SIM operator string. Results are 1
 * when the preference was written or nothing needed to change, and negative codes when a step
 * fails.
 */
package com.dorvafen.ysdk.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorvafen.ysdk.Logger;

/**
 * APN管理器
 */
public class ApnManager {

    /** 默认APN类型 */
    protected static final String DEFAULT_APN_TYPE = "default,supl,net";

    /**
     * Table of all carrier APN rows; inserts and lookups by the apn column go here.
     */
    private static final Uri apnUri = Uri.parse("content://telephony/carriers");
    /**
     * Single-row view whose apn_id value selects the preferred APN; updateCurrentApn writes the
     * chosen row's _id into it.
     */
    private static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    private Context context;
    private ContentResolver resolver;
    private ConnectivityManager connectivityManager;

    public ApnManager(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
        connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns the _id of the new row by querying the URI that insert hands back, or -1 when insert
     * yields null or throws SQLException. The type is always DEFAULT_APN_TYPE. User and password
     * are only put when non-null, so a null leaves those columns unset in the new row.
     */
    private int insertApn(String apnName, String apn, String userName, String password) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", apnName);
        values.put("apn", apn);
        values.put("mcc", getMcc());
        values.put("mnc", getMnc());
        values.put("numeric", getSimOperator());
        values.put("type", DEFAULT_APN_TYPE);

        if (userName != null) {
            values.put("user", userName);
        }
        if (password != null) {
            values.put("password", password);
        }
        Cursor cursor = null;
        int id = -1;
        try {
            Uri newRow = resolver.insert(apnUri, values);
            if (newRow != null) {
                cursor = resolver.query(newRow, null, null, null, null);
                int idIndex = cursor.getColumnIndex("_id");
                cursor.moveToFirst();
                id = cursor.getShort(idIndex);
                Log.d("UMS", "Add" + apn + "Sucess! new apn id = " + id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The cursor is closed after the try so it is released both on success and after a caught
        // SQLException.
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * MCC
     */
    private String getMcc() {
        // Takes the first three digits of the SIM operator string, for example "12345" gives
        // "123". A string shorter than three characters makes substring throw.
        String operator = getSimOperator().substring(0, 3);
        Log.i("UMS", "MCC is" + operator);
        return operator;
    }

    /**
     * MNC
     */
    private String getMnc() {
        String simOperator = getSimOperator();
        // Takes everything after the first three digits, for example "12345" gives "45", so two-
        // and three-digit MNCs both come out whole.
        String operator = simOperator.substring(3, simOperator.length());
        Log.i("UMS", "MNC is" + operator);
        return operator;
    }

    /**
     * SIM operator (MCC + MNC)
     */
    private String getSimOperator() {
        TelephonyManager manager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getSimOperator();
        Log.i("UMS", "simInfo is" + operator);
        return operator;
    }

    /**
     * True as soon as any row's apn column exactly equals the argument; the _id is read only for
     * logging.
     */
    private boolean apnExists(String apn) {
        String[] projection = {
                "_id", "name", "apn"
        };
        String selection = "apn=?";
        String[] selectionArgs = {
            apn
        };
        Cursor result = context.getContentResolver().query(apnUri, projection, selection,
                selectionArgs, null);
        if (result != null && result.moveToNext()) {
            int id = result.getShort(result.getColumnIndex("_id"));
            Log.d("UMS", ">>>>id = " + id);
            Log.d("UMS", apn + " exists ");
            return true;
        }

        Log.d("UMS", apn + " not exist");
        return false;
    }

    /**
     * Uses the first row whose apn matches and passes its _id as a string to the preferapn update.
     * Returns 1 after the update and -2 when no row matches.
     */
    private int updateCurrentApn(ContentResolver resolver, String apn) {
        Cursor cursor = null;
        Log.d("UMS", "updateCurrentAPN");
        try {
            cursor = resolver.query(apnUri, new String[]{
                    "_id", "name", "apn"
            }, "apn=?", new String[]{apn}, null);

            cursor.getCount();
            String id = null;
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex("_id"));
            }
            cursor.close();
            if (id != null) {
                ContentValues values = new ContentValues();
                values.put("apn_id", id);
                resolver.update(preferApnUri, values, null, null);
                return 1;
            }
            return -2;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * Returns -1 when there is no mobile NetworkInfo, and -2 when inserting a missing APN fails.
     * Otherwise it returns the result of updateCurrentApn, or 1 when the current APN already
     * equals the request. The APN name is used as both the row name and the apn value. Example:
     * the current APN is "abc" and "xyz" is requested but absent. A row is inserted for "xyz",
     * then selected, and the method returns 1.
     */
    public int setApn(String apn, String apnUser, String apnPassword) {
        NetworkInfo current = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (current == null) {
            Log.d("UMS", "can not get Mobile Info");
            return -1;
        } else {
            Logger.errorString("currentAPN", "info.getExtraInfo();");
            String currentAPN = current.getExtraInfo();
            if (currentAPN != null) {
                Log.d("UMS", "currentAPN = " + currentAPN);
                Log.d("UMS", "new APN = " + apn);
                if (!apn.equals(currentAPN)) {
                    if (!apnExists(apn)) {
                        Log.d("UMS", apn + "not exists Add" + apn);
                        int id = insertApn(apn, apn, apnUser, apnPassword);
                        if (id < 0) {
                            Log.d("UMS", "Add " + apn + "failed");
                            return -2;
                        }
                    }
                    Log.d("UMS", "change to " + apn);
                    return updateCurrentApn(resolver, apn);
                } else {

                    return 1;
                }
            } else {
                // With no current APN known there is no equality shortcut, so the requested APN is
                // always re-selected, inserted first when it is missing.
                Log.d("UMS", "can not get current APN");

                if (apnExists(apn)) {
                    return updateCurrentApn(resolver, apn);
                } else {
                    Log.d("UMS", apn + "not exists Add" + apn);
                    int id = insertApn(apn, apn, apnUser, apnPassword);
                    if (id >= 0) {
                        Log.d("UMS", "change to " + apn);
                        return updateCurrentApn(resolver, apn);
                    } else {
                        Log.d("UMS", "Add " + apn + "failed");
                        return -2;
                    }
                }
            }
        }

    }

}
