/*
 * A single CPT level holding its soil, plus the Room converter that stores a list of levels as a
 * JSON array of soil strings.
 */
package com.pr.itsolutions.geoaid.types;

import androidx.room.TypeConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Poziom sondowania CPT z rozpoznanym gruntem.
 */
public class CPTLevel {

    public String grunt;

    public CPTLevel(String grunt) {
        this.grunt = grunt;
    }

    /**
     * Zapisuje poziomy w kolumnie tabeli CPT jako tablicę JSON z gruntami.
     */
    public static class Converter {

        @TypeConverter
        public static String fromLevels(List<CPTLevel> levels) {
            // A null list stays null in the column, while an empty list becomes an empty JSON
            // array.
            if (levels == null) return null;
            JSONArray soils = new JSONArray();
            for (CPTLevel level : levels) {
                // JSONObject.NULL stores a missing soil as JSON null so it reads back as null; for
                // example, soils piasek and none give ["piasek",null].
                soils.put(level.grunt == null ? JSONObject.NULL : level.grunt);
            }
            return soils.toString();
        }

        @TypeConverter
        public static List<CPTLevel> toLevels(String json) {
            if (json == null) return null;
            try {
                JSONArray soils = new JSONArray(json);
                List<CPTLevel> levels = new ArrayList<>();
                for (int i = 0; i < soils.length(); i++) {
                    // The isNull check keeps null entries null instead of reading them as text.
                    levels.add(new CPTLevel(soils.isNull(i) ? null : soils.getString(i)));
                }
                return levels;
            } catch (JSONException e) {
                // JSONException is checked and so cannot leave a converter method; it is wrapped
                // in an unchecked exception.
                throw new IllegalStateException("Błędny zapis poziomów CPT", e);
            }
        }
    }
}
