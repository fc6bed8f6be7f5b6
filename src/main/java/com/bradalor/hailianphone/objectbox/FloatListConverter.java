/*
 * Stores a list of floats as one comma-separated string and turns it back into a list when read;
 * null stays null both ways.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class FloatListConverter implements PropertyConverter<List<Float>, String> {

    @Override
    public List<Float> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        List<Float> list = new ArrayList<Float>();
        // Each stored value is followed by a comma, so [1.5, 2.0] arrives as "1.5,2.0,";
        // String.split drops the trailing empty piece and yields two numbers.
        String[] strings = databaseValue.split(",");
        for (String s : strings) {
            // an empty list is stored as "", which splits into a single empty string
            if (s.isEmpty()) {
                continue;
            }
            // A piece that is not a number makes Float.valueOf throw NumberFormatException.
            list.add(Float.valueOf(s));
        }
        return list;
    }

    @Override
    public String convertToDatabaseValue(List<Float> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Float value : entityProperty) {
            // For example, writing [1.5, 2.0] gives "1.5,2.0," with the trailing comma, and an
            // empty list gives "".
            sb.append(value).append(",");
        }
        return sb.toString();
    }
}
