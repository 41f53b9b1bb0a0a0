/*
 * Reads a JSON array of experiments into a list, converting each element to an Experiment with
 * Jackson. On unreadable input it logs and returns whatever was collected so far. That may be
 * empty, but it is never null.
 */
package me.taldenex.simpleprints.parser;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.table.Experiment;

public class ExperimentParser {

	public final static String TAG = ExperimentParser.class.getSimpleName();

	public List<Experiment> parseExperiments(String jsonString) {
		List<Experiment> experiments = new ArrayList<Experiment>();
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readTree(jsonString);
			
			// Iterating a JsonNode walks the elements of an array, or the values of an object. A
			// scalar root yields nothing.
			for (JsonNode node : root) {
				Experiment experiment = mapper.treeToValue(node, Experiment.class);
				experiments.add(experiment);
			}
		} catch (IOException e) {
			Log.e(TAG, "parseExperiments", e);
		}
		return experiments;
	}
}
