package me.taldenex.simpleprints.database.table;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

/**
 * A server-side order-processing task. The status text (e.g. "PENDING", "SUCCESS") maps onto
 * Status; an unknown text throws IllegalArgumentException.
 */
public class Task {

    public enum Status {
        PENDING, STARTED, SUCCESS, FAILURE
    }

    private final Status status;
    @JsonProperty("result")
    private String result;

    @JsonCreator
    public Task(@JsonProperty("status") String status) {
        this.status = Status.valueOf(status.toUpperCase(Locale.US));
    }

    public Status getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "Task{status=" + status + ", result='" + result + "'}";
    }
}
