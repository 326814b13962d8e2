/*
 * Static helpers for checking the date format, reading and writing the JSON info file, and writing
 * an error log under plugins/MCSSConnector. Failures become return values instead of exceptions:
 * jsonReader returns an empty object, and isDateValid, jsonWriter, logWriter and
 * checkIfFolderExist return false.
 */
package com.selrato.mcssnetworkconnector;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Utils {

    /**
     * This pattern is shared by isDateValid and logWriter.
     */
    public static String getStrDateFormat() {
        return "yyyy/MM/dd HH:mm:ss";
    }

    public static boolean isDateValid(String date) {
        try {
            DateFormat df = new SimpleDateFormat(getStrDateFormat());
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over. parse(String) only needs a matching prefix, so trailing text is ignored.
            df.setLenient(false);
            df.parse(date);
            return true;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    public static JSONObject jsonReader(String filename) {
        try (FileReader reader = new FileReader(filename)) {
            JSONParser parser = new JSONParser();

            // A missing file, bad syntax or a non-object top level such as an array all end in the
            // catch and an empty object.
            return (JSONObject) parser.parse(reader);
        } catch (Exception ex) {
            return new JSONObject();
        }
    }

    public static boolean jsonWriter(String filename, JSONObject json) {
        // FileWriter without append truncates, so the file is replaced by the serialized object.
        try (FileWriter file = new FileWriter(filename)) {

            file.write(json.toJSONString());
            file.flush();

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean logWriter(String message) {
        // The folder is ensured before writing; the result is not checked.
        checkIfFolderExist("plugins/MCSSConnector");
        // Opened without append, so each call replaces errors.log with one timestamped line.
        try (FileWriter file = new FileWriter("plugins/MCSSConnector/errors.log")) {

            DateFormat dateFormat = new SimpleDateFormat(getStrDateFormat());
            Date date = new Date();

            file.append(String.format("[%s] %s\n", dateFormat.format(date), message));
            file.flush();

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean checkIfFolderExist(String pFolder) {
        try {
            File folder = new File(pFolder);
            // An existing path counts even if it is a file. Otherwise mkdir, which makes only the
            // last path element, runs and true is returned whatever it does.
            if (folder.exists()) {
                return true;
            } else {
                //create folder
                folder.mkdir();
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
    }
}
