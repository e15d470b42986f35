/*
 * Robolectric tests of GatherDatabase. Each test saves report maps under a type and an id, then
 * reads them back with queryRecords as a GatherSession, whose fields map each key to the values of
 * every matching row in save order. Tests also remove rows with deleteRecords and check the count
 * it returns.
 */
package logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GatherDatabaseTest {
    private Context context;
    private GatherDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the static field named instance means getInstance is not handed the object
        // built for an earlier test.
        ReflectionHelpers.setStaticField(GatherDatabase.class, "instance", null);
        db = GatherDatabase.getInstance(context);
    }

    /**
     * Pairs the arguments as key, value, key, value: report("ssid", "a", "rssi", -40) gives
     * {ssid=a, rssi=-40}. An odd count indexes past the array's end, and a key that is not a
     * String fails the cast.
     */
    private static Map<String, Object> report(Object... keysAndValues) {
        Map<String, Object> report = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            report.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return report;
    }

    @Test
    public void savedReportsComeBackByTypeAndIdInGatherTimeOrder() throws Exception {
        long before = System.currentTimeMillis();
        db.saveReport(report("ssid", "home", "rssi", -40, "latitude", 31.25,
                "wifiList", "[\"home\",\"cafe\"]", "storage", "{\"free\":12}", "romSize", 64000000000L), "order", "A1");
        long after = System.currentTimeMillis();
        // Keeps the two A1 rows of type order more than 1.6 s apart, which the interval check
        // below depends on.
        Thread.sleep(1600);
        db.saveReport(report("ssid", "work", "rssi", -55), "order", "A1");
        db.saveReport(report("ssid", "other order"), "order", "B2");
        db.saveReport(report("ssid", "other type"), "login", "A1");

        GatherResult.GatherSession session = db.queryRecords("order", "A1");

        // All six keys come from the first A1 row. The second A1 row only adds values to ssid and
        // rssi, and the B2 and login rows add nothing.
        assertEquals(6, session.fields.size());
        GatherResult.GatherField ssid = session.fields.get("ssid");
        assertEquals(Arrays.<Object>asList("home", "work"), ssid.values);
        assertTrue(ssid.firstTime >= before && ssid.firstTime <= after);
        assertTrue(ssid.interval >= 2); // 1.6 s or more between the two rows
        assertEquals(Arrays.<Object>asList(-40, -55), session.fields.get("rssi").values);
        assertEquals(31.25, session.fields.get("latitude").values.get(0));
        assertEquals(64000000000L, session.fields.get("romSize").values.get(0));
        assertEquals(0, session.fields.get("latitude").interval);
        // Strings holding JSON text come back as JSONArray or JSONObject. Plain strings such as
        // "home" stay strings, and numbers keep their Integer, Double and Long types.
        JSONArray wifi = (JSONArray) session.fields.get("wifiList").values.get(0);
        assertEquals("cafe", wifi.getString(1));
        JSONObject storage = (JSONObject) session.fields.get("storage").values.get(0);
        assertEquals(12, storage.getInt("free"));
    }

    @Test
    public void deleteRemovesOnlyTheMatchingRows() {
        db.saveReport(report("ssid", "a"), "order", "A1");
        db.saveReport(report("ssid", "b"), "order", "B2");
        db.saveReport(report("ssid", "c"), "login", "A1");

        // The count is of rows removed, and only the row with both type order and id A1 matches.
        assertEquals(1, db.deleteRecords("order", "A1"));

        assertTrue(db.queryRecords("order", "A1").fields.isEmpty());
        assertEquals(Arrays.<Object>asList("b"), db.queryRecords("order", "B2").fields.get("ssid").values);
        assertEquals(Arrays.<Object>asList("c"), db.queryRecords("login", "A1").fields.get("ssid").values);
    }

    @Test
    public void nullIdMatchesEveryRowOfTheType() {
        db.saveReport(report("ssid", "a"), "order", "A1");
        db.saveReport(report("ssid", "b"), "order", "B2");
        db.saveReport(report("ssid", "c"), "order", null);
        db.saveReport(report("ssid", "d"), "login", "A1");

        // A null id selects all three order rows in save order, including the one saved with a
        // null id. Deleting with it reports 3 and leaves the login row in place.
        assertEquals(Arrays.<Object>asList("a", "b", "c"), db.queryRecords("order", null).fields.get("ssid").values);
        assertEquals(3, db.deleteRecords("order", null));
        assertEquals(Arrays.<Object>asList("d"), db.queryRecords("login", null).fields.get("ssid").values);
    }

    @Test
    public void idsOfOtherTypesAreFoundWhereTheyWereSaved() {
        db.saveReport(report("imei", "8612"), "register", "R7");
        db.saveReport(report("imei", "8613"), "register", "R8");

        assertEquals(Arrays.<Object>asList("8612"), db.queryRecords("register", "R7").fields.get("imei").values);
        assertEquals(1, db.deleteRecords("register", "R8"));
        assertEquals(1, db.queryRecords("register", null).fields.get("imei").values.size());
    }
}
