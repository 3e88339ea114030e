package jump.data.serialization;

import com.google.gson.Gson;

/**
 * Turns event metadata and contexts into the JSON stored in INS_EVENT, in the form JKEvent.gson
 * reads back.
 */
public final class MetadataSerializer {

  private final Gson gson = new Gson();

  public String serialize(Object object) {
    return gson.toJson(object);
  }

  /** Same JSON as serialize; used for the log lines. */
  public String a(Object object) {
    return serialize(object);
  }
}
