package com.bradalor.hailianphone.util;

import java.util.ArrayList;
import java.util.List;

public class UniMethodUtil {

    /** The list cut into consecutive pieces of count items (the last may be shorter). */
    public static <T> List<List<T>> splitListByCount(List<T> list, int count) {
        List<List<T>> pieces = new ArrayList<>();
        if (list == null || count <= 0) {
            return pieces;
        }
        for (int i = 0; i < list.size(); i += count) {
            pieces.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + count))));
        }
        return pieces;
    }
}
