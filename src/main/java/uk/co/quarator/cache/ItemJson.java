/*
 * Converts a Download to and from JSON text shaped as an "id" string, a "custom_data" object of
 * string or null values, and a "download_items" object that maps each task key to a {type, uri}
 * object. parse reads the text with Gson's JsonParser, rebuilds each Task through the TaskRegistry
 * and wraps everything in a new Download. toJson streams the same layout out with a JsonWriter. If
 * either section is missing from the input, parse passes a null map for it.
 */
package uk.co.quarator.cache;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.download.Download;
import uk.co.quarator.download.SystemClock2;
import uk.co.quarator.download.SystemStopwatch;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.TaskRegistry;

public class ItemJson {

    /**
     * Input that is not valid JSON, or whose top level is not an object, makes Gson throw. A
     * missing "id" makes get return null, so getAsString throws a NullPointerException.
     */
    public static Download parse(String json, TaskRegistry factory) {

        JsonParser parser = new JsonParser();
        JsonObject downloadItemObject = parser.parse(json).getAsJsonObject();

        String id = downloadItemObject.get("id").getAsString();
        Map<String, String> customData = parseCustomData(downloadItemObject);
        HashMap<String, Task> downloadItems = parseDownloadItems(id, downloadItemObject, factory);

        // No timing state is stored in the JSON, so every parsed Download starts with a fresh
        // stopwatch on the system clock.
        return new Download(id, customData, downloadItems, new SystemStopwatch(new SystemClock2()));
    }

    private static HashMap<String, Task> parseDownloadItems(String id, JsonObject downloadItemObject, TaskRegistry factory) {

        if (downloadItemObject.has("download_items")) {
            JsonObject downloadItemsObject = downloadItemObject.getAsJsonObject("download_items");
            HashMap<String, Task> downloadItems = new HashMap<>();
            for (Map.Entry<String, JsonElement> stringJsonElementEntry : downloadItemsObject.entrySet()) {
                // The JSON key becomes the key in the task map, but the factory receives the
                // Download's id rather than that key.
                downloadItems.put(stringJsonElementEntry.getKey(), parseDownloadItem(id, factory, stringJsonElementEntry));
            }
            return downloadItems;
        } else {
            return null;
        }

    }

    private static Task parseDownloadItem(String id, TaskRegistry factory, Map.Entry<String, JsonElement> stringJsonElementEntry) {
        JsonObject downloadItemObject = stringJsonElementEntry.getValue().getAsJsonObject();
        // A "type" that is not numeric makes getAsInt throw, and URI.create throws
        // IllegalArgumentException for URI text that does not parse.
        return factory.create(
                id,
                downloadItemObject.getAsJsonObject().get("type").getAsInt(),
                URI.create(downloadItemObject.getAsJsonObject().get("uri").getAsString()));
    }

    private static Map<String, String> parseCustomData(JsonObject downloadItemObject) {
        if (downloadItemObject.has("custom_data")) {
            JsonObject customDataObject = downloadItemObject.getAsJsonObject("custom_data");
            HashMap<String, String> customData = new HashMap<>();
            // Non-null values are read with getAsString, so a number such as 5 is stored as "5",
            // while a nested object or array throws. JSON null is kept as a null map value, which
            // writeCustomData writes back as null.
            for (Object o : customDataObject.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (!((JsonElement) entry.getValue()).isJsonNull()) {
                    customData.put((String) entry.getKey(), ((JsonElement) entry.getValue()).getAsString());
                } else {
                    customData.put((String) entry.getKey(), null);
                }
            }

            return customData;
        } else {
            return null;
        }

    }

    /**
     * Writes the layout parse reads back. getMetadata and getTasks must be non-null, because both
     * writers iterate them directly. On IOException the trace is printed and whatever was buffered
     * so far is returned, which may be partial JSON.
     */
    public static String toJson(Download download) {

        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);

        try {
            writer.beginObject();


            writer.name("id").value(download.getId());

            writeCustomData(download.getMetadata(), writer);
            writeDownloadItems(download.getTasks(), writer);

            writer.endObject();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringWriter.toString();
    }

    private static void writeDownloadItems(Map<String, Task> tasks, JsonWriter writer) throws IOException {
        writer.name("download_items");
        writer.beginObject();
        // Tasks are written in the order of the map's key set, so for a HashMap the order in the
        // output is unspecified.
        for (String id : tasks.keySet()) {
            Task task = tasks.get(id);
            writer.name(id).beginObject()
                    .name("type").value(task.getType())
                    .name("uri").value(task.getUri().toString())
                    .endObject();
        }
        writer.endObject();
    }

    private static void writeCustomData(Map<String, String> customData, JsonWriter writer) throws IOException {

        writer.name("custom_data");
        writer.beginObject();

        for (String key : customData.keySet()) {
            // JsonWriter writes a null String as JSON null, so a null metadata value survives a
            // round trip through parse.
            writer.name(key).value(customData.get(key));
        }
        writer.endObject();
    }
}
