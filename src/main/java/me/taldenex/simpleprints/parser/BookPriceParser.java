/*
 * Turns a JSON array of book prices into a BookPriceList holding at most one hardcover and one
 * softcover price. It logs the raw response and returns null on any parse error.
 */
package me.taldenex.simpleprints.parser;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import me.taldenex.simpleprints.database.table.BookPriceList;

/**
 * A class to parse the given string json to BookPriceList object
 */
public class BookPriceParser implements Parser<BookPriceList> {
    public static final String TAG = BookPriceParser.class.getSimpleName();

    @Override
    public BookPriceList parse(String responseString) {
        BookPriceList bookPriceList = null;

        try {
            Log.i(TAG, "response: " + responseString);

            ObjectMapper objectMapper = new ObjectMapper();
            // Fields in the JSON with no match in BookPrice are skipped rather than failing the
            // parse.
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            BookPriceList.BookPrice[] bookPrices = objectMapper.readValue(responseString,
                    TypeFactory.defaultInstance().constructArrayType(BookPriceList.BookPrice.class));

            bookPriceList = new BookPriceList();

            // When several entries share a cover type, the last one wins. Entries that are neither
            // type are dropped, and an empty array yields a non-null BookPriceList with nothing
            // set.
            for (BookPriceList.BookPrice eachBookPrice: bookPrices) {
                if (eachBookPrice.isHardcover()) {
                    bookPriceList.setHardcover(eachBookPrice);
                }
                else if (eachBookPrice.isSoftcover()) {
                    bookPriceList.setSoftCover(eachBookPrice);
                }
            }
        }
        catch(Exception e) {
            Log.e(TAG, "parse", e);
            bookPriceList = null;
        }

        return bookPriceList;
    }
}
