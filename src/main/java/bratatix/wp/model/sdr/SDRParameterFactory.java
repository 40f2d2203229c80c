package bratatix.wp.model.sdr;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SDRParameterFactory {

	public static final String KEY_SDR_PARAMETERS = "parameters";

	public SDRParameterFactory() {

	}

	/**
	 * Reads the bundled sdrparameters_config.json beside this class and builds one parameter per
	 * entry of its parameters array. A bad entry is logged and skipped; a read or parse failure
	 * returns the entries gathered so far.
	 */
	public ArrayList<SDRParameter> loadSDRParameters() {
		ArrayList<SDRParameter> parameters = new ArrayList<>();
		// The name resolves relative to this class's package, so the file must sit in the same
		// package folder as the class.
		InputStream in = SDRParameterFactory.class.getResourceAsStream("sdrparameters_config.json");
		JSONParser jsonParser = new JSONParser();
		// Closing the reader also closes the resource stream, on every path out of this block.
		try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
			JSONObject root = (JSONObject) jsonParser.parse(reader);
			for (Object object : (JSONArray) root.get(KEY_SDR_PARAMETERS)) {
				// Each entry has its own catch, so an entry with a missing or non-numeric id or
				// value drops only that entry. json-simple gives whole numbers as Long.
				try {
					JSONObject jObject = (JSONObject) object;
					Long id = (Long) jObject.get("id");
					Long value = (Long) jObject.get("value");
					// intValue keeps only the low 32 bits of the JSON number.
					parameters.add(new SDRParameter(id.intValue(), (String) jObject.get("name"), value.intValue()));
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("Error parsing sdr parameter");
				}
			}
		} catch (IOException | ParseException e) {
			e.printStackTrace();
		}
		return parameters;
	}
}
