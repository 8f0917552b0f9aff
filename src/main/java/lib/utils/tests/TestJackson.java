/*
 * Exercises three Jackson modes, chosen by the first argument. "token" streams the mail JSON
 * through a JsonParser and prints each token. "tree" reads the CPU JSON as a JsonNode tree and
 * prints two values. Any other value binds JSON onto the Cpu and Car classes. Parse failures are
 * IOExceptions and are printed by the shared catch.
 */
package lib.utils.tests;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class TestJackson {

    public static void main(String[] args) {
        // True between the top-level START_OBJECT and its END_OBJECT; while set, field names and
        // string or int values get the appendToString prefix.
        boolean insideObject = false;
        String carJson = "{ \"brand\" : \"Mercedes\", \"doors\" : 5 }";
        String cpuJson = "{\"success\":true,\"data\":{\"cpu_usage\":12.5}}";
        String mailJson = "{\"op\":\"test_mail\",\"smtp_server\":\"smtp.Gmail.com:465\",\"auth_method\":\"2\",\"port\":\"465\",\"account\":\"sampleuser\",\"password\":\"null\",\"mail_from\":\"sampleuser@mail.example\",\"mail_to_arr\":\'[\"recipient@company.example\",\"sampleuser@company.example\",\"\"]\'}";
        // Runs before the try, so with no arguments this throws ArrayIndexOutOfBoundsException
        // instead of reaching the catch.
        System.out.println(args[0]);
        try {
            if (args[0].equals("token")) {
                JsonFactory factory = new JsonFactory();
                // mail_to_arr's value is single-quoted, so with this feature on the whole
                // bracketed text is read as one string value, not as an array.
                factory.enable(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_SINGLE_QUOTES);
                JsonParser parser = factory.createParser(mailJson);
                // At end of input nextToken closes the parser and returns null, so the last pass
                // prints jsonToken = null before the loop exits.
                while(!parser.isClosed()){
                    JsonToken jsonToken = parser.nextToken();
                    if(insideObject == true) {
                        if (JsonToken.FIELD_NAME.equals(jsonToken)) {
                            String fieldName = parser.getCurrentName();
                            System.out.println("appendToString: " + fieldName);
                        } else if (JsonToken.VALUE_STRING.equals(jsonToken)) {
                            String salary = parser.getValueAsString();
                            System.out.println("appendToString: " + salary);
                        } else if (JsonToken.VALUE_NUMBER_INT.equals(jsonToken)) {
                            int age = parser.getValueAsInt();
                            System.out.println("appendToString: " + age);
                        } else if (JsonToken.END_OBJECT.equals(jsonToken)) {
                            insideObject = false;
                            System.out.println("appendToString end");
                        }
                    }else{
                        if (JsonToken.FIELD_NAME.equals(jsonToken)) {
                            String fieldName = parser.getCurrentName();
                            System.out.println(fieldName);
                        } else if (JsonToken.VALUE_STRING.equals(jsonToken)) {
                            String salary = parser.getValueAsString();
                            System.out.println(salary);
                        } else if (JsonToken.VALUE_NUMBER_INT.equals(jsonToken)) {
                            int age = parser.getValueAsInt();
                            System.out.println(age);
                        } else if (JsonToken.START_OBJECT.equals(jsonToken)) {
                            insideObject = true;
                            System.out.println("appendToString start");
                        }
                    }
                    // Every token is printed here, including kinds no branch handles, such as
                    // booleans or arrays.
                    System.out.println("jsonToken = " + jsonToken);
                }
            } else if (args[0].equals("tree")) {
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode node = objectMapper.readTree(cpuJson);
                // For the CPU JSON this prints true, then 12.5 from the nested data object.
                boolean success = node.get("success").booleanValue();
                System.out.println(success);

                float usage = node.get("data").get("cpu_usage").floatValue();
                System.out.println(usage);
            } else {
                ObjectMapper objectMapper = new ObjectMapper();

                JsonNode node = objectMapper.readTree(cpuJson);
                // Only the data subtree is bound, because Cpu has no success field; cpu_usage 12.5
                // goes into usage through its JsonProperty name.
                node = node.get("data");
                Cpu cpu = objectMapper.readValue(node.toString(), Cpu.class);

                // Car binds through its public fields, giving brand Mercedes and doors 5.
                Car car = objectMapper.readValue(carJson, Car.class);
                System.out.println("car.brand = " + car.brand);
                System.out.println("car.doors = " + car.doors);

                System.out.println("cpu.usage = " + cpu.usage);
            }
        } catch(IOException e){
            e.printStackTrace();
        }
    }
}
