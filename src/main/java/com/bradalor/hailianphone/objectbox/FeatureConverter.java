package com.bradalor.hailianphone.objectbox;

import io.objectbox.converter.PropertyConverter;

/**
 * Stores a face feature vector (float[]) as text in the same comma form as FloatListConverter:
 * every value followed by a comma, so {1.5f, 2.0f} becomes "1.5,2.0,". A null array maps to null
 * and back.
 */
public class FeatureConverter implements PropertyConverter<float[], String> {

    private final FloatListConverter listConverter = new FloatListConverter();

    @Override
    public float[] convertToEntityProperty(String databaseValue) {
        java.util.List<Float> list = listConverter.convertToEntityProperty(databaseValue);
        if (list == null) {
            return null;
        }
        float[] feature = new float[list.size()];
        for (int i = 0; i < feature.length; i++) {
            feature[i] = list.get(i);
        }
        return feature;
    }

    @Override
    public String convertToDatabaseValue(float[] entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        java.util.List<Float> list = new java.util.ArrayList<Float>(entityProperty.length);
        for (float value : entityProperty) {
            list.add(value);
        }
        return listConverter.convertToDatabaseValue(list);
    }
}
