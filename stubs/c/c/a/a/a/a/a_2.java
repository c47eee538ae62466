// Stand-in for the ad SDK's ValueSet builder: a small map holds the values.
package c.c.a.a.a.a;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    /** An empty ValueSet. */
    public static final ValueSet c_4 = new a_2().a();

    private final Map<Integer, Object> values = new HashMap<>();

    public static a_2 b() {
        return new a_2();
    }

    public a_2 f(int key, int value) {
        values.put(key, value);
        return this;
    }

    public ValueSet a() {
        final Map<Integer, Object> map = new HashMap<>(values);
        return new ValueSet() {
            @Override
            public <T> T objectValue(int key, Class<T> type) {
                Object value = map.get(key);
                return type.isInstance(value) ? type.cast(value) : null;
            }

            @Override
            public int intValue(int key) {
                Object value = map.get(key);
                return value instanceof Number ? ((Number) value).intValue() : 0;
            }

            @Override
            public float floatValue(int key) {
                Object value = map.get(key);
                return value instanceof Number ? ((Number) value).floatValue() : 0f;
            }

            @Override
            public long longValue(int key) {
                Object value = map.get(key);
                return value instanceof Number ? ((Number) value).longValue() : 0L;
            }
        };
    }
}
