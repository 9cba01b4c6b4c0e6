/*
 * Looks up the carrier and region of a mobile number in a read-only SQLite file in the app's files
 * directory. The number's first seven digits are the key into a phones table, and the region id
 * found there is the key into a regions table.
 */
package com.elnorex.phonelocation.help;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnorex.phonelocation.bean.NumberAddressBean;

public class PhoneNumberQuery {


    public static NumberAddressBean queryNumberAddress(String number, String packageName) {
        NumberAddressBean numberAddressBean = new NumberAddressBean();
        String path = String.format("/data/data/%s/files/phone.db", packageName);
        // Opening throws if the file is missing; otherwise the database is closed before
        // returning, whatever the number looks like.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // Only 11-digit numbers that start with 1 followed by 3, 4, 5, 7 or 8 are looked up; any
        // other input returns a bean with no fields set.
        if (number.matches("^1[34578]\\d{9}$")) {
            // For 13812345678 the key is 1381234.
            Cursor cursor = db.rawQuery("select * from phones where number=?", new String[]{number.substring(0, 7)});
            if (cursor.moveToNext()) {
                String regionId = cursor.getString(3);
                int type = cursor.getInt(2);
                // Codes outside 1 to 6 leave the type unset, but the region fields are still
                // filled.
                switch (type) {
                    case 1:
                        numberAddressBean.setType("移动");
                        break;
                    case 2:
                        numberAddressBean.setType("联通");
                        break;
                    case 3:
                        numberAddressBean.setType("电信");
                        break;
                    case 4:
                        numberAddressBean.setType("电信虚拟运营商");
                        break;
                    case 5:
                        numberAddressBean.setType("联通虚拟运营商");
                        break;
                    case 6:
                        numberAddressBean.setType("移动虚拟运营商");
                        break;
                }
                // The phones cursor is closed before the regions cursor replaces it.
                cursor.close();
                cursor = db.rawQuery("select * from regions where id=?", new String[]{regionId});
                if (cursor.moveToNext()) {
                    // Columns 1, 2 and 4 of a regions row are read as province, city and area; a
                    // missing row leaves them unset.
                    numberAddressBean.setCity(cursor.getString(2));
                    numberAddressBean.setProvince(cursor.getString(1));
                    numberAddressBean.setArea(cursor.getString(4));
                }
            }
            cursor.close();
        }
        db.close();
        return numberAddressBean;
    }


}
