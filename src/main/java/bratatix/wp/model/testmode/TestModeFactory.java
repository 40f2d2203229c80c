/*
 * Turns a JSON document holding a "test_modes" array of category objects, each with a "tests"
 * array, into one flat list of UUTestMode values in document order. Each test takes the category
 * of the object around it. A missing category, name, run_mode or sub_mode falls back to "" or 0.
 * On a syntax or structure error the stack trace is printed and the modes collected up to that
 * point are returned.
 */
package bratatix.wp.model.testmode;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The Class TestModeFactory.
 */
public class TestModeFactory {
			
	/**
	 * Load test modes.
	 *
	 * @param jsonTestModes the json test modes
	 * @return the array list
	 */
	public ArrayList<UUTestMode> loadTestModes(String jsonTestModes) {
		
		ArrayList<UUTestMode> testModes = new ArrayList<UUTestMode>();
		JSONParser jsonParser = new JSONParser();
        try {
			// Both catches below return the same list, so a caller cannot tell a partial result
			// from a complete one.
			JSONObject root = (JSONObject)jsonParser.parse(jsonTestModes);
			
	        try {
	        	// A missing "test_modes" or "tests" key gives a null array, and the
	        	// NullPointerException is caught below.
	        	JSONArray testModesArray = (JSONArray)root.get("test_modes");
	        	final Iterator<?> catIter = testModesArray.iterator();
	
	        	String category = "";
	        	while (catIter.hasNext()) {
	        		
	        		JSONObject catJObject = (JSONObject) catIter.next();
	        		category = (String) catJObject.get("category");
	        		category = category != null ? category : "";
	        		
	        		JSONArray testsArray = (JSONArray)catJObject.get("tests");	        	
		        	final Iterator<?> iter = testsArray.iterator();
		        	
		            while (iter.hasNext()) {
		                final JSONObject jObject = (JSONObject) iter.next();
		
		                Long run_mode = (Long)jObject.get("run_mode");
		                // json-simple parses whole numbers as Long, so a value such as 1.5 arrives
		                // as a Double and the cast throws, which ends the loop.
		                run_mode = run_mode != null ? run_mode : 0; 
		                Long sub_mode = (Long)jObject.get("sub_mode");
		                sub_mode = sub_mode != null ? sub_mode : 0;
		                String name = (String) jObject.get("name");
		                name = name != null ? name : "";
		                
		                
		                // intValue keeps only the low 32 bits, so a run_mode of 4294967297 becomes
		                // 1.
		                UUTestMode testMode = new UUTestMode(name, category, 
		                									 run_mode.intValue(), sub_mode.intValue());
		                
		                if (testMode != null)
		                	testModes.add(testMode);
		            }
		            
	        	}
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Error parsing Test Mode");
			}
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
        		
		return testModes;
		
	}
}
