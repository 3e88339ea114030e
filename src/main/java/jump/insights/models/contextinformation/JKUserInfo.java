/*
 * Describes the user behind tracked events: type, id, country, birth date, sex, profile id and,
 * optionally, operator. Both constructors enforce one rule by throwing a checked Exception: a
 * REGISTERED user must have an id. anonymousInstance builds the default user without an id. Values
 * are set only at construction and are read through getters.
 */
package jump.insights.models.contextinformation;

import com.google.gson.annotations.Expose;

public class JKUserInfo
{
    private JKUserType userType;
    private String userId;

    public JKUserType getUserType()
    {
        return this.userType;
    }

    public String getUserID()
    {
        return this.userId;
    }

    private String userCountry;
    public String getUserCountry()
    {
        return this.userCountry;
    }

    private String userBirthDate;

    public String getUserBirthDate()
    {
        return this.userBirthDate;
    }

    private JKUserSex userSex;

    public JKUserSex getUserSex()
    {
        return this.userSex;
    }

    private String userProfileId;

    public String getUserProfileId()
    {
        return this.userProfileId;
    }

    @Expose
    private String userOperator;

    public String getUserOperator()
    {
        return this.userOperator;
    }

    public static JKUserInfo anonymousInstance()
    {
        JKUserInfo anonymousUser = null;

        try {
            // ANONYMOUS does not trip the REGISTERED check, so this call returns a user whose
            // other fields are all null.
            anonymousUser = new JKUserInfo(JKUserType.ANONYMOUS, null, null, null, null, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return anonymousUser;
    }

    public JKUserInfo(JKUserType userType,
                      String userId,
                      String userCountry,
                      String userBirthDate,
                      JKUserSex userSex,
                      String userProfileId) throws Exception
    {
        // Only REGISTERED requires an id; ANONYMOUS and MVPD are accepted with a null id.
        if(userType == JKUserType.REGISTERED && userId == null)
            throw new Exception("User type mismatch");

        this.userType = userType;
        this.userId = userId;
        this.userCountry = userCountry;
        this.userBirthDate = userBirthDate;
        this.userSex = userSex;
        this.userProfileId = userProfileId;
    }

    public JKUserInfo(JKUserType userType,
                      String userId,
                      String userCountry,
                      String userBirthDate,
                      JKUserSex userSex,
                      String userProfileId,
                      String operator) throws Exception
    {
        if(userType == JKUserType.REGISTERED && userId == null)
            throw new Exception("User type mismatch");

        this.userType = userType;
        this.userId = userId;
        this.userCountry = userCountry;
        this.userBirthDate = userBirthDate;
        this.userSex = userSex;
        this.userProfileId = userProfileId;
        this.userOperator = operator;
    }

}
