/*
 * Request body for the metadata endpoint, carrying the variant and goal payloads; MetadataSyncTask
 * sets both fields before sending.
 */
package jump.conversion.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MetadataRequest {

    @Expose
    @SerializedName(value = "variants")
    public VariantsPayload variants;

    @Expose
    @SerializedName(value = "goals")
    public GoalsPayload goals;
}
