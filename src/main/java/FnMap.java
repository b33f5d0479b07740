/*
 * Converts between floor names such as "B2" or "F3" and the numbers the elevators use for floors
 * and arithmetic. Both lookup maps are filled once from the Floor enum.
 */
import java.util.HashMap;
import java.util.Map;

public class FnMap {
    /**
     * Numbers run from 1 to 11 with no gap between B1 and F1, so adjacent floors differ by exactly
     * one; F1 is 5.
     */
    public enum Floor {
        B4(1),
        B3(2),
        B2(3),
        B1(4),
        F1(5),
        F2(6),
        F3(7),
        F4(8),
        F5(9),
        F6(10),
        F7(11);

        private final int number;

        Floor(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    private static final Map<String, Integer> FLOOR_TO_NUMBER_MAP = new HashMap<>();
    private static final Map<Integer, String> NUMBER_TO_FLOOR_MAP = new HashMap<>();

    static {
        for (Floor floor : Floor.values()) {
            FLOOR_TO_NUMBER_MAP.put(floor.name(), floor.getNumber());
            NUMBER_TO_FLOOR_MAP.put(floor.getNumber(), floor.name());
        }
    }

    //s->n
    public static Integer floorToNumber(String floorStr) {
        // The name is uppercased first, so "f3" gives 7; an unknown name gives null.
        return FLOOR_TO_NUMBER_MAP.get(floorStr.toUpperCase());  //楼层（字符串）对应为数字
    }

    //n->s
    public static String numberToFloor(int number) {
        // Numbers outside 1..11 give null.
        return NUMBER_TO_FLOOR_MAP.get(number);
    }

}
