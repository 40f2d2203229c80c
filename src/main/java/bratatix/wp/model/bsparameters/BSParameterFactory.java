/*
 * Reads parameter definitions from the JSON resource bsparameters_config.json and turns each entry
 * of the array under the given key into a BSParameter. Missing fields fall back to defaults. An
 * entry that fails to convert is logged and skipped. A read or parse failure returns whatever was
 * collected up to that point.
 */
package bratatix.wp.model.bsparameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import bratatix.wp.psconnection.PSConstants;

public class BSParameterFactory {
	
	public static final String KEY_BS_PARAMETERS = "parameters";
	
	public BSParameterFactory() {
		
	}
	
	public ArrayList<BSParameter> loadBSParameters(String parametersKey){
		ArrayList<BSParameter> parameters = new ArrayList<>();
		// The name is resolved relative to this class's package, so the JSON file must sit in the
		// same package folder among the resources.
		InputStream in = BSParameterFactory.class.getResourceAsStream("bsparameters_config.json");
		JSONParser jsonParser = new JSONParser();
		try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
			JSONObject root = (JSONObject)jsonParser.parse(reader);
			JSONArray parametersArray = (JSONArray)root.get(parametersKey);
			for(Object object : parametersArray) {
				try {
					JSONObject jObject  = (JSONObject) object;
					// json-simple hands integral numbers back as Long; a number with a fraction
					// makes this cast throw, and the entry is then skipped by the catch below.
					Long index = (Long)jObject.get("index");
					index = (index!=null)?index.longValue():0;
					String name = (String)jObject.get("name");
					name = (name!=null)?name:"";
					String category = (String)jObject.get("category");
					category = (category!=null)?category:"";
					String uiName = (String) jObject.get("ui_name");
					uiName = (uiName!=null)?uiName:"";
					String description = (String) jObject.get("description");
					description = (description!=null)?description:"";
					Long min = (Long)jObject.get("min");
					Long max = (Long)jObject.get("max");
					min = (min!=null)?min.longValue():0;
					// Defaults to the largest unsigned 32-bit value
					max = (max!=null)?max.longValue():PSConstants.UINT32_MAX_VAL;
					Long defaultValue = (Long)jObject.get("default");
					// With no "default" the value starts at min; e.g. an entry holding only "min":
					// 5 gets default 5 and index 0.
					defaultValue = (defaultValue!=null)?defaultValue:min;
					// The current value is passed as null; only the default, limits, index and
					// texts come from the file.
					BSParameter parameter = new BSParameter(null, defaultValue, min.longValue(), max.longValue(), name, category, uiName, description, index.intValue());
					if(parameter!=null)
						parameters.add(parameter);
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("Error parsing sdr parameter");
				}
				
			}
			return parameters;
		}catch (IOException| ParseException e) {
			e.printStackTrace();
		}
		return parameters;
	}

}
