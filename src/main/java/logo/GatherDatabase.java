/*
 * Keeps collected report maps as rows of one local SQLite table and reads them back as per-field
 * histories. A single shared instance holds the open helper and a ValueCodec built from a key.
 * saveReport turns a report into one row: text values are encoded, numbers are stored as they are,
 * and the list of filled columns goes into the fields column. queryRecords and deleteRecords
 * select rows by the encoded type and, optionally, the encoded id. readRow and readValue rebuild a
 * GatherSession from the matching rows in time order. Every database touch goes through a
 * reference-counted openDatabase/closeDatabase pair, so the connection stays open only while some
 * call is using it.
 */
package logo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jd.sec.utils.LoadDoor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatherDatabase {

    /**
     * Log tag used by the error and upgrade messages in this class and its helper.
     */
    private static final String TAG = "GatherDB";
    // encoded cipher key, decoded through LoadDoor
    private static final double[] scrambledKey = {0.0,0.0,0.0,0.0,
    0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};
    /**
     * Volatile so that the double-checked lookup in getInstance never hands out a reference to an
     * instance whose constructor has not finished.
     */
    private static volatile GatherDatabase instance;
    /**
     * Static and assigned only by the constructor, so every method relies on getInstance having
     * run at least once before any database call.
     */
    private static DatabaseHelper helper;
    /**
     * Shared encoder for every text value written and for every where-clause argument. Lookups
     * compare encoded text, so they only match when encode gives the same output for the same
     * input each time.
     */
    private static ValueCodec cipher = null;

    /**
     * Builds the helper and the codec once. The Context passed on the first getInstance call is
     * the only one ever used, and later calls ignore their argument.
     */
    private GatherDatabase(Context context) {
        helper = new DatabaseHelper(context);
        // The string returned by the LoadDoor call becomes the codec key. The constructor needs no
        // other input to set up encoding.
        String keyStr = LoadDoor.a().a(scrambledKey, scrambledKey.length);
        cipher = new ValueCodec(keyStr);
    }


    /**
     * Returns the single shared instance, creating it on first use. The outer null check skips
     * locking once the instance exists. The inner check stops two threads that both saw null from
     * building two helpers.
     */
    public static GatherDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (GatherDatabase.class) {
                if (instance == null) {
                    instance = new GatherDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes one row for a report. The node column holds the encoded type. When id is given, it
     * lands in the pin column for type "login" and in orderNO otherwise, which is the same choice
     * queryRecords and deleteRecords make when they look rows up. gatherTime is stored as plain
     * milliseconds. Every report key must be a key of Columns.KEY_TO_COLUMN, since columnFor
     * returns null for any other key.
     */
    public void saveReport(Map<String, Object> report, String type, String id) {
        // A null or empty report writes nothing, so the fields column is never written with an
        // empty list.
        if (report == null || report.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(columnFor(Columns.NODE), cipher.encode(type));
        if (id != null) {
            values.put(columnFor("login".equals(type) ? Columns.PIN : Columns.ORDER_NO), cipher.encode(id));
        }
        // Saved without encoding, so the query can sort on it and readRow can subtract one row's
        // time from another's.
        values.put(columnFor(Columns.GATHER_TIME), System.currentTimeMillis());
        // Collects the names of the columns this row fills, for example _6 and _8 for a report
        // holding ssid and rssi. readRow later reads only those columns, so other columns,
        // including ones with DEFAULT 0, are never reported for this row.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : report.entrySet()) {
            String column = columnFor(entry.getKey());
            sb.append(column).append(",");
            // Each value gets its storage form from its runtime type; see putValue.
            putValue(values, column, entry.getValue());
        }
        sb.substring(0, sb.lastIndexOf(","));
        // The column list is itself encoded, and readRow must decode it before splitting on
        // commas.
        values.put(columnFor(Columns.FIELDS), cipher.encode(sb.toString()));
        // Failures are logged inside insertRow and not passed on, so the caller gets no sign that
        // the row was lost.
        insertRow(Columns.TABLE_NAME, values);
    }

    /**
     * Chooses how one value is stored. Strings are encoded. Integer, Double and Long are written
     * as numbers so SQLite keeps them as INTEGER or REAL cells. Any other type, such as Boolean,
     * Float or a collection, is turned into text with String.valueOf and then encoded. A null
     * value fails every instanceof test and is stored as the encoded text "null".
     */
    private void putValue(ContentValues values, String column, Object value) {
        if (value instanceof String) {
            values.put(column, cipher.encode((String)value));
            return;
        }
        if (value instanceof Integer) {
            values.put(column, (Integer) value);
            return;
        }
        if (value instanceof Double) {
            values.put(column, (Double) value);
            return;
        }
        if (value instanceof Long) {
            values.put(column, (Long) value);
            return;
        }
        values.put(column, cipher.encode(String.valueOf(value)));
    }

    /**
     * Builds a session holding every stored row of a type, and with a non-null id only the rows
     * for that pin or order number. The session time is the time of the query, not of any row.
     * Rows are fetched in ascending gatherTime order, so readRow sees each field's earliest value
     * first. If the query fails, the session comes back with an empty fields map.
     */
    public GatherResult.GatherSession queryRecords(final String type, String id) {
        final GatherResult.GatherSession session = new GatherResult.GatherSession();
        session.type = type;
        session.id = id;
        session.time = System.currentTimeMillis();
        session.fields = new HashMap<>();
        // Same login-versus-order column choice as saveReport. Without it, an id saved under pin
        // would be searched for in orderNO.
        String orderCol = "login".equals(type) ? Columns.PIN : Columns.ORDER_NO;
        String typeRawCol = columnFor(Columns.NODE);
        String orderRawCol = columnFor(orderCol);
        String whereClause = typeRawCol + " = ?";
        // Arguments are the encoded forms because the stored cells hold encoded text. Passing them
        // as selection arguments rather than splicing them into the clause keeps quoting out of
        // the SQL.
        String[] whereArgs = new String[]{cipher.encode(type)};
        if (id != null) {
            whereClause = typeRawCol + " = ? and " + orderRawCol + " = ?";
            whereArgs = new String[]{cipher.encode(type), cipher.encode(id)};
        }
        // The ordering column is the raw gatherTime column name with no direction, so SQLite sorts
        // ascending.
        query(Columns.TABLE_NAME, null, whereClause, whereArgs, null, null, columnFor(Columns.GATHER_TIME), new CursorCallback() {
            @Override
            public void handle(Cursor cursor) {
                // The null test guards the callback in case it is ever given no cursor. Each
                // moveToNext advances one row until the result set ends.
                while (cursor != null && cursor.moveToNext()) {
                    readRow(cursor, session);
                }
            }
        });
        return session;
    }

    /**
     * Deletes the rows of a type, narrowed to one pin or order number when id is non-null. With a
     * null id, every row of that type goes. Returns the count SQLite reports, or 0 when opening or
     * deleting fails.
     */
    public int deleteRecords(String type, String id) {
        String orderCol = "login".equals(type) ? Columns.PIN : Columns.ORDER_NO;
        String typeRawCol = columnFor(Columns.NODE);
        String orderRawCol = columnFor(orderCol);
        String whereClause = typeRawCol + " = ?";
        String[] whereArgs = new String[]{cipher.encode(type)};
        if (id != null) {
            whereClause = typeRawCol + " = ? and " + orderRawCol + " = ?";
            whereArgs = new String[]{cipher.encode(type), cipher.encode(id)};
        }
        return deleteRows(Columns.TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Merges one cursor row into the session. It decodes the row's column list, reads each listed
     * cell through readValue, and files the value under the report key that keyFor maps the column
     * name back to. A field's first row sets firstTime. Each later row appends its value, so
     * values follow the row order.
     */
    private void readRow(Cursor cursor, GatherResult.GatherSession session) {
        String fields = cursor.getString(cursor.getColumnIndex(columnFor(Columns.FIELDS)));
        for (String field: cipher.decode(fields).split(",")) {
            Object value = readValue(cursor, field);
            // Keyed by report key, not by column name, so callers see the same names they passed
            // to saveReport.
            GatherResult.GatherField gatherField = session.fields.get(keyFor(field));
            if (gatherField == null) {
                gatherField = new GatherResult.GatherField();
                gatherField.firstTime = cursor.getLong(cursor.getColumnIndex(columnFor(Columns.GATHER_TIME)));
                session.fields.put(keyFor(field), gatherField);
            }
            gatherField.values.add(value);
            // interval is the gap in seconds between a field's first row and the next row that
            // sets it. On the first row the difference is 0, so it stays 0. For example, with
            // firstTime 1000000 ms and a second row at 1004600 ms, 4600 / 1000 = 4.6, which rounds
            // to 5. A gap under 500 ms rounds to 0, so the next row tries again.
            if (gatherField.interval == 0) {
                gatherField.interval = Math.round((cursor.getLong(cursor.getColumnIndex(columnFor(Columns.GATHER_TIME))) - gatherField.firstTime) / 1000F);
            }
        }
    }

    /**
     * Report key names and their two-way mapping to the stored column names _1 to _100. Only the
     * _N names appear in the schema and in the fields column. Changing a number here without
     * recreating the table would point keys at the wrong columns in existing rows.
     */
    public static final class Columns {

        /**
         * Row id column. It has no entry in the key maps, so it is never listed in fields or read
         * back.
         */
        public static final String ID_COLUMN = "_id";
        /**
         * Not final, unlike the other names. The table is created and queried under whatever value
         * it holds at the time.
         */
        public static String TABLE_NAME = "report";
        public static final String FIELDS = "fields";
        public static final String NODE = "node";
        public static final String PIN = "pin";
        public static final String ORDER_NO = "orderNO";
        public static final String GATHER_TIME = "gatherTime";
        public static final String SSID = "ssid";
        public static final String BSSID = "bssid";
        public static final String RSSI = "rssi";
        public static final String LINK_SPEED = "linkSpeed";
        public static final String GATEWAY = "gateway";
        public static final String NETMASK = "netmask";
        public static final String IP_ADDRESS = "ipAddress";
        public static final String WIFI_ENABLE = "wifiEnable";
        public static final String IMEI = "imei";
        public static final String IMSI = "imsi";
        public static final String BLUETOOTH_ADDRESS = "bluetoothAddress";
        public static final String BLUETOOTH_NAME = "bluetoothName";
        public static final String NET_OPERATOR = "netOperator";
        public static final String OPERATOR_NAME = "operatorName";
        public static final String SIM_SERIAL_NUMBER = "simSerialNumber";
        public static final String CELL_ID = "cellId";
        public static final String DNS2 = "dns2";
        public static final String DNS1 = "dns1";
        public static final String WIFI_LIST = "wifiList";
        public static final String LOCAL_IP = "localIp";
        public static final String MAC = "mac";
        public static final String NETWORK_TYPE = "networkType";
        public static final String TIME_ZONE = "timeZone";
        public static final String LANGUAGE = "language";
        public static final String PACKAGE_NAME = "packageName";
        public static final String APP_NAME = "appName";
        public static final String VERSION_CODE = "versionCode";
        public static final String VERSION_NAME = "versionName";
        public static final String SIGNATURE = "signature";
        public static final String APP_LIST = "appList";
        public static final String USER_APP_COUNT = "userAppCount";
        public static final String SYSTEM_APP_COUNT = "systemAppCount";
        public static final String RESOLUTION_WIDTH = "resolutionWidth";
        public static final String RESOLUTION_HEIGHT = "resolutionHeight";
        public static final String DPI = "dpi";
        public static final String ANDROID_ID = "androidID";
        public static final String BRIGHTNESS = "brightness";
        public static final String UUID = "uuid";
        public static final String MODEL = "model";
        public static final String BRAND = "brand";
        public static final String DEVICE = "device";
        public static final String MANUFACTURER = "manufacturer";
        public static final String PRODUCT = "product";
        public static final String ABI = "abi";
        public static final String HARDWARE = "hardware";
        public static final String SERIAL = "serial";
        public static final String BOOTLOADER = "bootloader";
        public static final String PLATFORM = "platform";
        public static final String SYSTEM_VERSION_CODE = "systemVersionCode";
        public static final String SYSTEM_VERSION_NAME = "systemVersionName";
        public static final String FINGERPRINT = "fingerprint";
        public static final String CPU_NUM = "cpuNum";
        public static final String CPU_NAME = "cpuName";
        public static final String CPU_MAX_FREQ = "cpuMaxFreq";
        public static final String RAM_SIZE = "ramSize";
        public static final String KERNEL_VERSION = "kernelVersion";
        public static final String ROM_SIZE = "romSize";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String ACCELEROMETER = "accelerometer";
        public static final String GYROSCOPE = "gyroscope";
        public static final String MAGNETIC = "magnetic";
        public static final String ROOT = "root";
        public static final String EMULATOR = "emulator";
        public static final String MODEL_FROM_JNI = "modelFromJni";
        public static final String FINGERPRINT_FROM_JNI = "fingerprintFromJni";
        public static final String BLUETOOTH_FLAG = "bluetoothFlag";
        public  static final String BACK_CAMERA = "backCamera";
        public  static final String FRONT_CAMERA = "frontCamera";
        public  static final String NUMBER_OF_CAMERAS = "numberOfCameras";
        public static final String NFC_ENABLE = "nfcEnable";
        public static final String BLUETOOTH_ENABLE = "bluetoothEnable";
        public static final String ADB_ENABLE = "adbEnable";
        public static final String BATTERY_LEVEL = "batteryLevel";
        public static final String BATTERY_HEALTH = "batteryHealth";
        public static final String BATTERY_STATUS = "batteryStatus";
        public static final String BATTERY_VOLTAGE = "batteryVoltage";
        public static final String HEADSET_ON = "headsetOn";
        public static final String INSTALLATION_ID = "installationId";
        public static final String MULTI_TOUCH = "multiTouch";
        public static final String PROCESSES = "processes";
        public static final String PROCESSES_COUNT = "processesCount";
        public static final String ALL_SENSOR = "allSensor";
        public static final String STORAGE = "storage";
        public static final String DK = "dk";
        public static final String HOOK = "hook";
        public static final String UID = "uid";

        public static final String PART_APPS = "partApps";
        public static final String DEVICE_UUID = "deviceUUID";
        public static final String USER_AGENT = "userAgent";
        public static final String CHECK_SUM = "checkSum";

        public static final String CALL_STATE = "callState";
        public static final String AUDIO_MODE = "audioMode";
        public static final String SCREEN_DISPLAY = "screenDisplay";

        public static final String DESKTOP_SHARING = "desktopSharing";

        /**
         * Inverse of KEY_TO_COLUMN, used by keyFor to name the values read back from a row.
         */
        static final HashMap<String, String> COLUMN_TO_KEY = new HashMap<>();

        /**
         * Read by columnFor and by createTable. A key missing here gives a null column name.
         */
        static final HashMap<String, String> KEY_TO_COLUMN = new HashMap<>();

        static {
            // Each pair of lines puts the same key and _N name into both maps, keeping the two
            // directions exact inverses. A key added to only one map would break either writing or
            // reading it.
            KEY_TO_COLUMN.put(FIELDS, "_" + 1);
            COLUMN_TO_KEY.put("_" + 1, FIELDS);
            KEY_TO_COLUMN.put(NODE, "_" + 2);
            COLUMN_TO_KEY.put("_" + 2, NODE);
            KEY_TO_COLUMN.put(PIN, "_" + 3);
            COLUMN_TO_KEY.put("_" + 3, PIN);
            KEY_TO_COLUMN.put(ORDER_NO, "_" + 4);
            COLUMN_TO_KEY.put("_" + 4, ORDER_NO);
            KEY_TO_COLUMN.put(GATHER_TIME, "_" + 5);
            COLUMN_TO_KEY.put("_" + 5, GATHER_TIME);
            KEY_TO_COLUMN.put(SSID, "_" + 6);
            COLUMN_TO_KEY.put("_" + 6, SSID);
            KEY_TO_COLUMN.put(BSSID, "_" + 7);
            COLUMN_TO_KEY.put("_" + 7, BSSID);
            KEY_TO_COLUMN.put(RSSI, "_" + 8);
            COLUMN_TO_KEY.put("_" + 8, RSSI);
            KEY_TO_COLUMN.put(LINK_SPEED, "_" + 9);
            COLUMN_TO_KEY.put("_" + 9, LINK_SPEED);
            KEY_TO_COLUMN.put(GATEWAY, "_" + 10);
            COLUMN_TO_KEY.put("_" + 10, GATEWAY);
            KEY_TO_COLUMN.put(NETMASK, "_" + 11);
            COLUMN_TO_KEY.put("_" + 11, NETMASK);
            KEY_TO_COLUMN.put(IP_ADDRESS, "_" + 12);
            COLUMN_TO_KEY.put("_" + 12, IP_ADDRESS);
            KEY_TO_COLUMN.put(WIFI_ENABLE, "_" + 13);
            COLUMN_TO_KEY.put("_" + 13, WIFI_ENABLE);
            KEY_TO_COLUMN.put(IMEI, "_" + 14);
            COLUMN_TO_KEY.put("_" + 14, IMEI);
            KEY_TO_COLUMN.put(IMSI, "_" + 15);
            COLUMN_TO_KEY.put("_" + 15, IMSI);
            KEY_TO_COLUMN.put(BLUETOOTH_ADDRESS, "_" + 16);
            COLUMN_TO_KEY.put("_" + 16, BLUETOOTH_ADDRESS);
            KEY_TO_COLUMN.put(BLUETOOTH_NAME, "_" + 17);
            COLUMN_TO_KEY.put("_" + 17, BLUETOOTH_NAME);
            KEY_TO_COLUMN.put(NET_OPERATOR, "_" + 18);
            COLUMN_TO_KEY.put("_" + 18, NET_OPERATOR);
            KEY_TO_COLUMN.put(OPERATOR_NAME, "_" + 19);
            COLUMN_TO_KEY.put("_" + 19, OPERATOR_NAME);
            KEY_TO_COLUMN.put(SIM_SERIAL_NUMBER, "_" + 20);
            COLUMN_TO_KEY.put("_" + 20, SIM_SERIAL_NUMBER);
            KEY_TO_COLUMN.put(CELL_ID, "_" + 21);
            COLUMN_TO_KEY.put("_" + 21, CELL_ID);
            KEY_TO_COLUMN.put(DNS1, "_" + 22);
            COLUMN_TO_KEY.put("_" + 22, DNS1);
            KEY_TO_COLUMN.put(DNS2, "_" + 23);
            COLUMN_TO_KEY.put("_" + 23, DNS2);
            KEY_TO_COLUMN.put(WIFI_LIST, "_" + 24);
            COLUMN_TO_KEY.put("_" + 24, WIFI_LIST);
            KEY_TO_COLUMN.put(LOCAL_IP, "_" + 25);
            COLUMN_TO_KEY.put("_" + 25, LOCAL_IP);
            KEY_TO_COLUMN.put(MAC, "_" + 26);
            COLUMN_TO_KEY.put("_" + 26, MAC);
            KEY_TO_COLUMN.put(NETWORK_TYPE, "_" + 27);
            COLUMN_TO_KEY.put("_" + 27, NETWORK_TYPE);
            KEY_TO_COLUMN.put(TIME_ZONE, "_" + 28);
            COLUMN_TO_KEY.put("_" + 28, TIME_ZONE);
            KEY_TO_COLUMN.put(LANGUAGE, "_" + 29);
            COLUMN_TO_KEY.put("_" + 29, LANGUAGE);
            KEY_TO_COLUMN.put(PACKAGE_NAME, "_" + 30);
            COLUMN_TO_KEY.put("_" + 30, PACKAGE_NAME);
            KEY_TO_COLUMN.put(APP_NAME, "_" + 31);
            COLUMN_TO_KEY.put("_" + 31, APP_NAME);
            KEY_TO_COLUMN.put(VERSION_CODE, "_" + 32);
            COLUMN_TO_KEY.put("_" + 32, VERSION_CODE);
            KEY_TO_COLUMN.put(VERSION_NAME, "_" + 33);
            COLUMN_TO_KEY.put("_" + 33, VERSION_NAME);
            KEY_TO_COLUMN.put(SIGNATURE, "_" + 34);
            COLUMN_TO_KEY.put("_" + 34, SIGNATURE);
            KEY_TO_COLUMN.put(APP_LIST, "_" + 35);
            COLUMN_TO_KEY.put("_" + 35, APP_LIST);
            KEY_TO_COLUMN.put(USER_APP_COUNT, "_" + 36);
            COLUMN_TO_KEY.put("_" + 36, USER_APP_COUNT);
            KEY_TO_COLUMN.put(SYSTEM_APP_COUNT, "_" + 37);
            COLUMN_TO_KEY.put("_" + 37, SYSTEM_APP_COUNT);
            KEY_TO_COLUMN.put(RESOLUTION_WIDTH, "_" + 38);
            COLUMN_TO_KEY.put("_" + 38, RESOLUTION_WIDTH);
            KEY_TO_COLUMN.put(RESOLUTION_HEIGHT, "_" + 39);
            COLUMN_TO_KEY.put("_" + 39, RESOLUTION_HEIGHT);
            KEY_TO_COLUMN.put(DPI, "_" + 40);
            COLUMN_TO_KEY.put("_" + 40, DPI);
            KEY_TO_COLUMN.put(ANDROID_ID, "_" + 41);
            COLUMN_TO_KEY.put("_" + 41, ANDROID_ID);
            KEY_TO_COLUMN.put(BRIGHTNESS, "_" + 42);
            COLUMN_TO_KEY.put("_" + 42, BRIGHTNESS);
            KEY_TO_COLUMN.put(UUID, "_" + 43);
            COLUMN_TO_KEY.put("_" + 43, UUID);
            KEY_TO_COLUMN.put(MODEL, "_" + 44);
            COLUMN_TO_KEY.put("_" + 44, MODEL);
            KEY_TO_COLUMN.put(BRAND, "_" + 45);
            COLUMN_TO_KEY.put("_" + 45, BRAND);
            KEY_TO_COLUMN.put(DEVICE, "_" + 46);
            COLUMN_TO_KEY.put("_" + 46, DEVICE);
            KEY_TO_COLUMN.put(MANUFACTURER, "_" + 47);
            COLUMN_TO_KEY.put("_" + 47, MANUFACTURER);
            KEY_TO_COLUMN.put(PRODUCT, "_" + 48);
            COLUMN_TO_KEY.put("_" + 48, PRODUCT);
            KEY_TO_COLUMN.put(ABI, "_" + 49);
            COLUMN_TO_KEY.put("_" + 49, ABI);
            KEY_TO_COLUMN.put(HARDWARE, "_" + 50);
            COLUMN_TO_KEY.put("_" + 50, HARDWARE);
            KEY_TO_COLUMN.put(SERIAL, "_" + 51);
            COLUMN_TO_KEY.put("_" + 51, SERIAL);
            KEY_TO_COLUMN.put(BOOTLOADER, "_" + 52);
            COLUMN_TO_KEY.put("_" + 52, BOOTLOADER);
            KEY_TO_COLUMN.put(PLATFORM, "_" + 53);
            COLUMN_TO_KEY.put("_" + 53, PLATFORM);
            KEY_TO_COLUMN.put(SYSTEM_VERSION_CODE, "_" + 54);
            COLUMN_TO_KEY.put("_" + 54, SYSTEM_VERSION_CODE);
            KEY_TO_COLUMN.put(SYSTEM_VERSION_NAME, "_" + 55);
            COLUMN_TO_KEY.put("_" + 55, SYSTEM_VERSION_NAME);
            KEY_TO_COLUMN.put(FINGERPRINT, "_" + 56);
            COLUMN_TO_KEY.put("_" + 56, FINGERPRINT);
            KEY_TO_COLUMN.put(CPU_NUM, "_" + 57);
            COLUMN_TO_KEY.put("_" + 57, CPU_NUM);
            KEY_TO_COLUMN.put(CPU_NAME, "_" + 58);
            COLUMN_TO_KEY.put("_" + 58, CPU_NAME);
            KEY_TO_COLUMN.put(CPU_MAX_FREQ, "_" + 59);
            COLUMN_TO_KEY.put("_" + 59, CPU_MAX_FREQ);
            KEY_TO_COLUMN.put(RAM_SIZE, "_" + 60);
            COLUMN_TO_KEY.put("_" + 60, RAM_SIZE);
            KEY_TO_COLUMN.put(KERNEL_VERSION, "_" + 61);
            COLUMN_TO_KEY.put("_" + 61, KERNEL_VERSION);
            KEY_TO_COLUMN.put(ROM_SIZE, "_" + 62);
            COLUMN_TO_KEY.put("_" + 62, ROM_SIZE);
            KEY_TO_COLUMN.put(LONGITUDE, "_" + 63);
            COLUMN_TO_KEY.put("_" + 63, LONGITUDE);
            KEY_TO_COLUMN.put(LATITUDE, "_" + 64);
            COLUMN_TO_KEY.put("_" + 64, LATITUDE);
            KEY_TO_COLUMN.put(ACCELEROMETER, "_" + 65);
            COLUMN_TO_KEY.put("_" + 65, ACCELEROMETER);
            KEY_TO_COLUMN.put(GYROSCOPE, "_" + 66);
            COLUMN_TO_KEY.put("_" + 66, GYROSCOPE);
            KEY_TO_COLUMN.put(MAGNETIC, "_" + 67);
            COLUMN_TO_KEY.put("_" + 67, MAGNETIC);
            KEY_TO_COLUMN.put(ROOT, "_" + 68);
            COLUMN_TO_KEY.put("_" + 68, ROOT);
            KEY_TO_COLUMN.put(EMULATOR, "_" + 69);
            COLUMN_TO_KEY.put("_" + 69, EMULATOR);
            KEY_TO_COLUMN.put(MODEL_FROM_JNI, "_" + 70);
            COLUMN_TO_KEY.put("_" + 70, MODEL_FROM_JNI);
            KEY_TO_COLUMN.put(FINGERPRINT_FROM_JNI, "_" + 71);
            COLUMN_TO_KEY.put("_" + 71, FINGERPRINT_FROM_JNI);
            KEY_TO_COLUMN.put(BLUETOOTH_FLAG, "_" + 72);
            COLUMN_TO_KEY.put("_" + 72, BLUETOOTH_FLAG);
            KEY_TO_COLUMN.put(BACK_CAMERA, "_" + 73);
            COLUMN_TO_KEY.put("_" + 73, BACK_CAMERA);
            KEY_TO_COLUMN.put(FRONT_CAMERA, "_" + 74);
            COLUMN_TO_KEY.put("_" + 74, FRONT_CAMERA);
            KEY_TO_COLUMN.put(NUMBER_OF_CAMERAS, "_" + 75);
            COLUMN_TO_KEY.put("_" + 75, NUMBER_OF_CAMERAS);
            KEY_TO_COLUMN.put(BATTERY_LEVEL, "_" + 76);
            COLUMN_TO_KEY.put("_" + 76, BATTERY_LEVEL);
            KEY_TO_COLUMN.put(BATTERY_HEALTH, "_" + 77);
            COLUMN_TO_KEY.put("_" + 77, BATTERY_HEALTH);
            KEY_TO_COLUMN.put(BATTERY_STATUS, "_" + 78);
            COLUMN_TO_KEY.put("_" + 78, BATTERY_STATUS);
            KEY_TO_COLUMN.put(BATTERY_VOLTAGE, "_" + 79);
            COLUMN_TO_KEY.put("_" + 79, BATTERY_VOLTAGE);
            KEY_TO_COLUMN.put(HEADSET_ON, "_" + 80);
            COLUMN_TO_KEY.put("_" + 80, HEADSET_ON);
            KEY_TO_COLUMN.put(INSTALLATION_ID, "_" + 81);
            COLUMN_TO_KEY.put("_" + 81, INSTALLATION_ID);
            KEY_TO_COLUMN.put(MULTI_TOUCH, "_" + 82);
            COLUMN_TO_KEY.put("_" + 82, MULTI_TOUCH);
            KEY_TO_COLUMN.put(PROCESSES, "_" + 83);
            COLUMN_TO_KEY.put("_" + 83, PROCESSES);
            KEY_TO_COLUMN.put(PROCESSES_COUNT, "_" + 84);
            COLUMN_TO_KEY.put("_" + 84, PROCESSES_COUNT);
            KEY_TO_COLUMN.put(NFC_ENABLE, "_" + 85);
            COLUMN_TO_KEY.put("_" + 85, NFC_ENABLE);
            KEY_TO_COLUMN.put(BLUETOOTH_ENABLE, "_" + 86);
            COLUMN_TO_KEY.put("_" + 86, BLUETOOTH_ENABLE);
            KEY_TO_COLUMN.put(ADB_ENABLE, "_" + 87);
            COLUMN_TO_KEY.put("_" + 87, ADB_ENABLE);
            KEY_TO_COLUMN.put(ALL_SENSOR, "_" + 88);
            COLUMN_TO_KEY.put("_" + 88, ALL_SENSOR);
            KEY_TO_COLUMN.put(STORAGE, "_" + 89);
            COLUMN_TO_KEY.put("_" + 89, STORAGE);
            KEY_TO_COLUMN.put(HOOK, "_" + 90);
            COLUMN_TO_KEY.put("_" + 90, HOOK);
            KEY_TO_COLUMN.put(UID, "_" + 91);
            COLUMN_TO_KEY.put("_" + 91, UID);
            KEY_TO_COLUMN.put(PART_APPS, "_" + 92);
            COLUMN_TO_KEY.put("_" + 92, PART_APPS);
            KEY_TO_COLUMN.put(DK, "_" + 93);
            COLUMN_TO_KEY.put("_" + 93, DK);
            KEY_TO_COLUMN.put(DEVICE_UUID, "_" + 94);
            COLUMN_TO_KEY.put("_" + 94, DEVICE_UUID);
            KEY_TO_COLUMN.put(USER_AGENT, "_" + 95);
            COLUMN_TO_KEY.put("_" + 95, USER_AGENT);
            KEY_TO_COLUMN.put(CHECK_SUM, "_" + 96);
            COLUMN_TO_KEY.put("_" + 96, CHECK_SUM);
            KEY_TO_COLUMN.put(CALL_STATE, "_" + 97);
            COLUMN_TO_KEY.put("_" + 97, CALL_STATE);
            KEY_TO_COLUMN.put(AUDIO_MODE, "_" + 98);
            COLUMN_TO_KEY.put("_" + 98, AUDIO_MODE);
            KEY_TO_COLUMN.put(SCREEN_DISPLAY, "_" + 99);
            COLUMN_TO_KEY.put("_" + 99, SCREEN_DISPLAY);
            KEY_TO_COLUMN.put(DESKTOP_SHARING, "_" + 100);
            COLUMN_TO_KEY.put("_" + 100, DESKTOP_SHARING);
        }
    }

    /**
     * Opens gather.db and owns its schema. Creation and upgrade both go through createTable so the
     * two paths produce the same table.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "gather.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
         * file.
         */
        private static final int DB_VERSION = 5;

        private DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        /**
         * Builds one CREATE TABLE statement from the _N names in KEY_TO_COLUMN. Columns appear in
         * a different order than their numbers, which does not matter because rows are always
         * written and read by name. Declared types only set SQLite affinity, so each cell's actual
         * storage class depends on what putValue wrote.
         */
        private void createTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + Columns.TABLE_NAME + " (" +
                    Columns.ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    Columns.KEY_TO_COLUMN.get(Columns.FIELDS) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.NODE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.PIN) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.ORDER_NO) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.GATHER_TIME) + " LONG," +
                    Columns.KEY_TO_COLUMN.get(Columns.SSID) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.BSSID) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.RSSI) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.LINK_SPEED) + " INTEGER DEFAULT 0," +
                    Columns.KEY_TO_COLUMN.get(Columns.GATEWAY) + " INTEGER DEFAULT 0," +
                    Columns.KEY_TO_COLUMN.get(Columns.NETMASK) + " INTEGER DEFAULT 0," +
                    Columns.KEY_TO_COLUMN.get(Columns.IP_ADDRESS) + " INTEGER DEFAULT 0," +
                    Columns.KEY_TO_COLUMN.get(Columns.WIFI_ENABLE) + " INTEGER DEFAULT 0," +
                    Columns.KEY_TO_COLUMN.get(Columns.IMEI) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.IMSI) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.BLUETOOTH_ADDRESS) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.BLUETOOTH_NAME) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.NET_OPERATOR) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.OPERATOR_NAME) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.SIM_SERIAL_NUMBER) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.CELL_ID) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.DNS2) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.DNS1) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.WIFI_LIST) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.LOCAL_IP) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.MAC) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.NETWORK_TYPE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.TIME_ZONE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.LANGUAGE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.PACKAGE_NAME) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.APP_NAME) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.VERSION_CODE) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.SIGNATURE) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.VERSION_NAME) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.APP_LIST) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.SYSTEM_APP_COUNT) + " INTEGER DEFAULT 0," +
                    Columns.KEY_TO_COLUMN.get(Columns.USER_APP_COUNT) + " INTEGER DEFAULT 0," +
                    Columns.KEY_TO_COLUMN.get(Columns.RESOLUTION_WIDTH) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.RESOLUTION_HEIGHT) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.DPI) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.ANDROID_ID) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.BRIGHTNESS) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.UUID) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.MODEL) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.BRAND) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.DEVICE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.MANUFACTURER) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.PRODUCT) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.ABI) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.HARDWARE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.SERIAL) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.BOOTLOADER) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.PLATFORM) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.SYSTEM_VERSION_CODE) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.SYSTEM_VERSION_NAME) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.FINGERPRINT) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.CPU_NUM) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.CPU_NAME) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.BLUETOOTH_FLAG) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.CPU_MAX_FREQ) + " LONG," +
                    Columns.KEY_TO_COLUMN.get(Columns.RAM_SIZE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.KERNEL_VERSION) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.ROM_SIZE) + " LONG," +
                    Columns.KEY_TO_COLUMN.get(Columns.LONGITUDE) + " DOUBLE," +
                    Columns.KEY_TO_COLUMN.get(Columns.LATITUDE) + " DOUBLE," +
                    Columns.KEY_TO_COLUMN.get(Columns.ACCELEROMETER) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.GYROSCOPE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.MAGNETIC) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.ROOT) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.EMULATOR) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.MODEL_FROM_JNI) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.FINGERPRINT_FROM_JNI) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.BACK_CAMERA) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.FRONT_CAMERA) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.NUMBER_OF_CAMERAS) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.BATTERY_HEALTH) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.BATTERY_LEVEL) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.BATTERY_STATUS) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.BATTERY_VOLTAGE) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.HEADSET_ON) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.INSTALLATION_ID) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.MULTI_TOUCH) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.PROCESSES) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.PROCESSES_COUNT) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.NFC_ENABLE) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.BLUETOOTH_ENABLE) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.ADB_ENABLE) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.ALL_SENSOR) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.STORAGE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.DK) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.UID) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.PART_APPS) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.HOOK) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.DEVICE_UUID) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.USER_AGENT) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.CHECK_SUM) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.CALL_STATE) + " TEXT," +
                    Columns.KEY_TO_COLUMN.get(Columns.AUDIO_MODE) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.SCREEN_DISPLAY) + " INTEGER," +
                    Columns.KEY_TO_COLUMN.get(Columns.DESKTOP_SHARING) + " TEXT);";
            Logger.log("DatabaseHelper", "create table sql = " + CREATE_TABLE);
            // Runs inside the transaction SQLiteOpenHelper opens for onCreate and onUpgrade.
            db.execSQL(CREATE_TABLE);
        }

        /**
         * Any database older than version 5 is dropped and rebuilt, which discards all stored
         * reports. From version 5 on, this method changes nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log(TAG, "onUpgrade from oldVersion " + oldVersion + " to newVersion " + newVersion);
            if (oldVersion < 5) {
                // "if exists" lets the drop succeed even when the table is absent.
                db.execSQL("drop table if exists " + Columns.TABLE_NAME);
                createTable(db);
            }
        }
    }

    /**
     * Converts one cell to a Java value based on the storage class of that cell, not the declared
     * column type. An encoded string in a column declared INTEGER still takes the string branch.
     * NULL and BLOB cells return null.
     */
    private Object readValue(Cursor cursor, String field) {
        int type = cursor.getType(cursor.getColumnIndex(field));
        Object value = null;
        if (Cursor.FIELD_TYPE_FLOAT == type) {
            value = cursor.getDouble(cursor.getColumnIndex(field));
        } else if (Cursor.FIELD_TYPE_INTEGER == type) {
            long number = cursor.getLong(cursor.getColumnIndex(field));
            // Whole numbers that fit in an int come back as Integer and larger ones as Long. For
            // example, 42 becomes Integer 42, while 3000000000 does not survive the int cast
            // unchanged and stays a Long.
            value = number == (int) number ? (Object) (int) number : number;
        } else if (Cursor.FIELD_TYPE_STRING == type) {
            String rawValue = cursor.getString(cursor.getColumnIndex(field));
            // Decoded text is tried as a JSON object, then as a JSON array, and is kept as a plain
            // String only if both parses fail. A stored collection that was written as JSON text
            // therefore returns as a JSONObject or JSONArray.
            value = rawValue != null ? cipher.decode(rawValue) : "";
            try {
                value = new JSONObject((String)value);
            } catch (JSONException ex) {
                try {
                    value = new JSONArray((String)value);
                } catch (JSONException e) {
                    // not JSON, the decoded string is kept as is
                }
            }
        }
        return value;
    }

    /**
     * Report key to _N column name. Returns null for keys that are not in the map.
     */
    private String columnFor(String key) {
        return Columns.KEY_TO_COLUMN.get(key);
    }

    /**
     * _N column name back to report key. Returns null for names that are not in the map.
     */
    private String keyFor(String column) {
        return Columns.COLUMN_TO_KEY.get(column);
    }

    /**
     * Connection shared by all calls. It is set on the first open and closed when the last user
     * releases it.
     */
    private SQLiteDatabase database;

    /**
     * Number of callers currently between openDatabase and closeDatabase. The connection is opened
     * when the count goes from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();

    //database methods
    private void insertRow(String table, ContentValues values) {
        // The finally block runs on the early return and on exceptions alike, so every
        // openDatabase call, even one that throws after counting, is matched by a closeDatabase
        // call.
        try {
            if (openDatabase() == null) {
                return;
            }
            database.insert(table, null, values);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Uses the same open/close pairing as insertRow. The return inside try still runs
     * closeDatabase before the count is returned.
     */
    private int deleteRows(String table, String condition, String[] args) {
        try {
            if (openDatabase() == null) {
                return 0;
            }
            return database.delete(table, condition, args);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        } finally {
            closeDatabase();
        }
        return 0;
    }

    /**
     * Runs a query and hands the open cursor to the callback while the connection is held. The
     * callback must finish all its reading inside handle, because the cursor is closed as soon as
     * handle returns.
     */
    private void query(String table, String[] columns, String selection, String[] selectionArgs,
                       String groupBy, String having, String orderBy, CursorCallback callback) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
                callback.handle(cursor);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        } finally {
            // The cursor is closed before the connection is released. If this were the last user,
            // closing the database first would close it under a still-open cursor.
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    /**
     * Synchronized with closeDatabase, so a thread counting up and a thread counting down cannot
     * both act on the same 0/1 crossing. getWritableDatabase can throw, and the callers' finally
     * blocks undo the increment in that case.
     */
    private synchronized SQLiteDatabase openDatabase() throws SQLException {
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Closes the connection only when the last user leaves. The null check covers a first open
     * whose getWritableDatabase threw before it assigned database.
     */
    private synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Lets query run caller code against a cursor whose opening and closing it controls.
     */
    interface CursorCallback {

        /**
         * Called once per query with the open cursor, which is positioned before the first row.
         */
        void handle(Cursor cursor);
    }
}
