/*
 * Maps a JSON string onto a Task with Jackson, ignoring unknown fields.
 */
package me.taldenex.simpleprints.parser;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import me.taldenex.simpleprints.database.table.Task;

/**
 * A class to parse the given string json to Task
 */
public class TaskParser implements Parser<Task> {
    public static final String TAG = TaskParser.class.getSimpleName();

    @Override
    public Task parse(String response) throws Exception {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return mapper.readValue(response, Task.class);
    }
}
