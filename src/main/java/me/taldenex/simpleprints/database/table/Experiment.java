/*
 * Maps one named on/off experiment flag both to the experiment table through ORMLite and to JSON
 * through Jackson, where the keys name and value carry the name and the enabled state.
 */
package me.taldenex.simpleprints.database.table;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "experiment")
public class Experiment implements Serializable {

    public static class Fields {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String IS_ENABLED = "is_enabled";
    }

    /**
     * Generated by ORMLite on insert while left at 0.
     */
    @DatabaseField(columnName = Fields.ID, allowGeneratedIdInsert = true, generatedId = true, canBeNull = false)
    private long id;

    @DatabaseField(columnName = Fields.NAME)
    private String experimentName;

    @DatabaseField(columnName = Fields.IS_ENABLED)
    private boolean isEnabled;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @JsonProperty("name")
    public String getExperimentName() {
        return experimentName;
    }

    @JsonProperty("name")
    public void setExperimentName(String experimentName) {
        this.experimentName = experimentName;
    }

    /**
     * Annotated so Jackson reads and writes the key value instead of deriving enabled from the
     * is-prefixed getter. The database column for the same field is is_enabled.
     */
    @JsonProperty("value")
    public boolean isEnabled() {
        return isEnabled;
    }

    @JsonProperty("value")
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    @Override
    public String toString() {
        return "Experiment{" +
                "id=" + id +
                ", experimentName='" + experimentName + '\'' +
                ", isEnabled=" + isEnabled +
                '}';
    }
}
