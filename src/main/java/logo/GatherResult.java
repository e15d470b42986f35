package logo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What GatherDatabase.queryRecords reads back: one session per query, one field per report key.
 */
public class GatherResult {

    public static class GatherSession {
        public String type;
        public String id;
        public long time;
        public Map<String, GatherField> fields;
    }

    public static class GatherField {
        /** Gather time of the earliest row that holds this field. */
        public long firstTime;
        /** Seconds between the first row and the first later one, 0 while unknown. */
        public int interval;
        /** The field's values in gather-time order. */
        public List<Object> values = new ArrayList<>();
    }
}
