/*
 * Holds descriptive metadata for one piece of content, such as identifiers, titles, episode and
 * season numbers, category, genres, provider and language, in a shape Gson can map. The
 * @SerializedName values set the JSON keys. Transaction and content type arrive as enums. Each
 * constructor keeps the enum in a transient field for the getters and copies its integer code into
 * a plain Integer field, so Gson writes only the code. The two constructors differ only in the
 * series fields, which the shorter one leaves null. There are no setters, so an instance is fixed
 * after construction, apart from the genre list the caller passed in.
 */
package jump.insights.models.contextinformation;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import jump.insights.models.track.events.JKContentType;
import jump.insights.models.track.events.JKTransactionType;

public class JKContextContent
{
    @SerializedName(value = "contentId")
    private String id;

    @SerializedName(value = "contentTitle")
    private String title;

    @SerializedName(value = "serieTitle")
    private String serieTitle;

    @SerializedName(value = "episodeNumber")
    private Integer episodeNumber;

    @SerializedName(value = "seasonNumber")
    private Integer seasonNumber;

    @SerializedName(value = "contentDescription")
    private String description;

    @SerializedName(value = "contentCategory")
    private JKContextCategory category;

    @SerializedName(value = "contentSubcategory")
    private JKContextSubcategory subcategory;

    @SerializedName(value = "contentGenres")
    private List<JKContextGenre> genres;

    @SerializedName(value = "contentProvider")
    private String provider;

    /**
     * Gson skips this because it is transient; getTransaction returns it, while
     * contentTransactionType carries its code into the JSON.
     */
    private transient JKTransactionType rawTransaction;

    private Integer contentTransactionType;

    /**
     * Shares its name with the getter getContentType, but that getter returns the enum in
     * rawContentType, not this integer code.
     */
    private Integer contentType;
    private transient JKContentType rawContentType;

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSerieTitle()
    {
        return serieTitle;
    }

    public Integer getEpisodeNumber()
    {
        return episodeNumber;
    }

    public Integer getSeasonNumber()
    {
        return seasonNumber;
    }

    public String getDescription()
    {
        return description;
    }

    public JKContextCategory getCategory()
    {
        return category;
    }

    public JKContextSubcategory getSubcategory()
    {
        return subcategory;
    }

    public List<JKContextGenre> getGenres()
    {
        return genres;
    }

    public String getProvider()
    {
        return provider;
    }

    public JKTransactionType getTransaction()
    {
        return rawTransaction;
    }

    public JKContentType getContentType()
    {
        return rawContentType;
    }

    @SerializedName(value = "contentLanguage")
    private String language;

    public String getLanguage()
    {
        return language;
    }

    /**
     * Constructor for content without series data: serieTitle, episodeNumber and seasonNumber stay
     * null.
     */
    public JKContextContent(
            String id,
            String title,
            String description,
            JKContextCategory category,
            JKContextSubcategory subcategory,
            List<JKContextGenre> genre,
            String provider,
            JKTransactionType transaction,
            JKContentType contentType,
            String language)
    {
        this.id = id;
        this.title = title;
        this.description = description;
        this.category = category;
        this.subcategory = subcategory;
        // Stores the caller's list itself, not a copy, so later changes to that list show up in
        // getGenres and in the serialized output.
        this.genres = genre;
        this.provider = provider;
        this.rawTransaction = transaction;
        this.rawContentType = contentType;

        // A null enum leaves the code field null instead of failing, and getTransaction then
        // returns null as well.
        if(transaction != null)
            this.contentTransactionType = transaction.getCode();

        if(contentType != null)
            this.contentType = contentType.getCode();

        this.language = language;
    }

    /**
     * Constructor for content with series data; it performs the same enum-to-code conversion as
     * the shorter constructor.
     */
    public JKContextContent(
            String id,
            String title,
            String serieTitle,
            Integer episodeNumber,
            Integer seasonNumber,
            String description,
            JKContextCategory category,
            JKContextSubcategory subcategory,
            List<JKContextGenre> genre,
            String provider,
            JKTransactionType transaction,
            JKContentType contentType,
            String language
    )
    {
        this.id = id;
        this.title = title;
        this.serieTitle = serieTitle;
        this.episodeNumber = episodeNumber;
        this.seasonNumber = seasonNumber;
        this.description = description;
        this.category = category;
        this.subcategory = subcategory;
        this.genres = genre;
        this.provider = provider;
        this.rawTransaction = transaction;
        this.rawContentType = contentType;

        if(transaction != null)
            this.contentTransactionType = transaction.getCode();

        if(contentType != null)
            this.contentType = contentType.getCode();

        this.language = language;
    }
}
