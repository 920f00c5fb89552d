/*
 * Gson deserializer that turns a JSON string into a Date, reading the /Date(millis+offset)/ form
 * directly and passing every other form, or any form that fails, to App.parseDate.
 */
package pt.themis.luzverde;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {

        Date result;
        try {
            // "/Date(millis+offset)/" form; anything else goes through App.parseDate
            Pattern MY_PATTERN = Pattern.compile("\\/(Date\\((.*?)(\\+.*)?\\))\\/");
            Matcher m = MY_PATTERN.matcher(json.getAsJsonPrimitive().getAsString());
            if (m.matches()) {
                // On a full match replaceAll keeps only group 2, the digits before a plus offset.
                // A minus offset stays in that group and makes parseLong throw; the catch then
                // uses App.parseDate, which cuts the number at the minus.
                String s = m.replaceAll("$2");
                result = new Date(Long.parseLong(s));
            } else {
                result = App.parseDate(json.getAsJsonPrimitive().getAsString());
            }
        }catch(Exception ex){
            App.log(App.TAG_ERRO,"DateDeserialize", "", ex.getMessage());
            result = App.parseDate(json.getAsJsonPrimitive().getAsString());
        }
        return result;
    }
}
