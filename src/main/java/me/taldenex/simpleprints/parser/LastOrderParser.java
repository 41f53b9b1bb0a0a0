/*
 * Maps a JSON string straight onto a LastOrder with Jackson and ignores any JSON properties that
 * LastOrder does not declare. A read or mapping failure, which Jackson reports as an IOException,
 * is logged and returns null.
 */
package me.taldenex.simpleprints.parser;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import me.taldenex.simpleprints.database.table.LastOrder;

public class LastOrderParser implements Parser<LastOrder> {
    public static final String TAG = LastOrderParser.class.getSimpleName();

    @Override
    public LastOrder parse(final String string) {

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return objectMapper.readValue(string, LastOrder.class);
        } catch (IOException e) {
            Log.e(TAG, "parse", e);
            return null;
        }
    }
}
